// Stand-in for the face service client (com.microsoft.projectoxford.face, served by no registry): the called members.
package com.microsoft.projectoxford.face;

import com.microsoft.projectoxford.face.contract.Face;
import com.microsoft.projectoxford.face.contract.VerifyResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public interface FaceServiceClient {
    Face[] detect(InputStream image, boolean returnFaceId, boolean returnFaceLandmarks, String[] returnFaceAttributes) throws IOException;

    VerifyResult verify(UUID faceId1, UUID faceId2) throws IOException;
}
