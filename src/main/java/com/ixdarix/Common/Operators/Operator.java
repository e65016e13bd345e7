/*
 * Operator from the login response: an identifier paired with a name.
 */
package com.ixdarix.Common.Operators;

public class Operator {
    public int OperatorId;
    public String OperatorName;

    public Operator() {
    }
}
