package online.bellenex;

public final class R {
    private R() {
    }

    /**
     * 自定义view属性
     */
    public static final class attr{

        public static final int background_color = 0x7f040037;

        public static final int background_width = 0x7f040038;

        public static final int progress_color = 0x7f0401cf;

        public static final int progress_value = 0x7f0401d0;

        public static final int progress_width = 0x7f0401d1;

        private attr() {
        }
    }

    public static final class dimen{

        public static final int default_background_stroke_width=0x7f070057;

        public static final int default_stroke_width=0x7f070058;

        private dimen() {
        }
    }

    public static final class styleable{


        public static final int CircleProgressBar_background_color=0;

        public static final int CircleProgressBar_background_width=1;

        public static final int CircleProgressBar_progress_color=2;

        public static final int CircleProgressBar_progress_value=3;


        public static final int CircleProgressBar_progress_width=4;

        public static final int CircleProgressBar[]={
            R.attr.background_color,
            R.attr.background_width,
            R.attr.progress_color,
            R.attr.progress_value,
            R.attr.progress_width
        };

        private styleable() {
        }
    }
}
