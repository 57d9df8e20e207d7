package com.mirerix.edu.tools.xml;

/**
 * Scores of one speech evaluation, 0..100.
 */
public class Result {
    public float total_score;
    public float accuracy_score;
    public float fluency_score;
    public float integrity_score;
}
