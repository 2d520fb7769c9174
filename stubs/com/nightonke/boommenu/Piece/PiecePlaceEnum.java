package com.nightonke.boommenu.Piece;

/**
 * Stand-in for BoomMenu's PiecePlaceEnum (com.nightonke.boommenu, not served): how many buttons
 * the menu has.
 */
public enum PiecePlaceEnum {
    DOT_3_1(3);

    private final int pieceNumber;

    PiecePlaceEnum(int pieceNumber) {
        this.pieceNumber = pieceNumber;
    }

    public int pieceNumber() {
        return pieceNumber;
    }
}
