/*
 * Names the two move directions, internal to external and back.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

public enum MoveDirection {
    Internal2External, External2Internal
}
