/*
 * Stages of one touch, from None through Began and Moved to Ended or Cancelled.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

enum TouchPhase {
    None,
    Began,
    Moved,
    Ended,
    Cancelled
}
