/*
 * Stand-in for com.nightonke.boommenu.Piece.PiecePlaceEnum (BoomMenu 2.1.1, not served here): the
 * piece layouts of the bmb_piecePlaceEnum attribute, in its value order.
 */
package com.nightonke.boommenu.Piece;

public enum PiecePlaceEnum {
    DOT_9_1(9), DOT_9_2(9), DOT_9_3(9), Unknown(-1);

    private final int pieceNumber;

    PiecePlaceEnum(int pieceNumber) {
        this.pieceNumber = pieceNumber;
    }

    public int pieceNumber() {
        return pieceNumber;
    }
}
