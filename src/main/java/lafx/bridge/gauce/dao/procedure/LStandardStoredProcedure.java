/*
 * Uses the inherited JDBC result handling unchanged.
 */
package lafx.bridge.gauce.dao.procedure;

public class LStandardStoredProcedure extends LAbstractStoredProcedure {
}
