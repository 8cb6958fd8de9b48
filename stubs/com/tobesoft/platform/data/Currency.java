/*
 * Stand-in for MiPlatform's com.tobesoft.platform.data.Currency, which no registry serves:
 * an amount of money in decimal, with only the members that lafx.bridge.miplatform calls.
 */
package com.tobesoft.platform.data;

import java.math.BigDecimal;

public class Currency {

    private final BigDecimal amount;

    /** Zero. */
    public Currency() {
        amount = BigDecimal.ZERO;
    }

    /** Throws NumberFormatException when the text is not a decimal number. */
    public Currency(String text) {
        amount = new BigDecimal(text.trim());
    }

    public String toString() {
        return amount.toPlainString();
    }
}
