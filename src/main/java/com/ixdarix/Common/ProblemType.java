/*
 * Problem type from the login response: an identifier paired with its description, kept in
 * JobManager.ProblemTypes.
 */
package com.ixdarix.Common;

public class ProblemType {
    public int ProblemTypeId;
    public String ProblemDescription;

    public ProblemType() {
    }

    public ProblemType(int problemTypeId, String problemDescription) {
        ProblemTypeId = problemTypeId;
        ProblemDescription = problemDescription;
    }
}
