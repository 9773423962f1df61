/*
 * Callback through which Scenario reports each new score to MainActivity's label.
 */
package dev.android.jamie;

interface OnScoreListener {
    void onScore(int score);
}
