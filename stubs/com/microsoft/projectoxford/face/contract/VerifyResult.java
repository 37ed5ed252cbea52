// Stand-in for the face service client's contract.VerifyResult: whether two faces belong to one person.
package com.microsoft.projectoxford.face.contract;

public class VerifyResult {
    public boolean isIdentical;
    public double confidence;
}
