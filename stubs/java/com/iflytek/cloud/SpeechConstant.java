// Stand-in for the unserved iFlytek MSC speech SDK (com.iflytek.cloud.SpeechConstant): parameter keys,
// written from this app's calls.
package com.iflytek.cloud;

public class SpeechConstant {

    /** Set to null: clears every parameter. */
    public static final String PARAMS = "params";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String RESULT_TYPE = "result_type";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String ASR_PTT = "asr_ptt";
    public static final String AUDIO_FORMAT = "audio_format";
    /** Where the recognized audio is saved, as a 16 kHz 16-bit mono wav file. */
    public static final String ASR_AUDIO_PATH = "asr_audio_path";
    /** "-1": the audio comes from writeAudio; otherwise from the microphone. */
    public static final String AUDIO_SOURCE = "audio_source";
}
