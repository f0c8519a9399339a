/*
 * Wraps static native face-processing calls in instance methods. They load detector and
 * recognition data and a face database from file paths, save that database, detect a face, and
 * register, recognise or delete faces. Images are passed as the native address of an OpenCV Mat.
 */
package com.bririnex.gatesonic;

import com.bririnex.gatesonic.entities.FaceResult;

public class NativeFacade {
	/**
	 * Starts with a slash, so it is appended directly to a directory path, as in getFilesDir()
	 * followed by this name.
	 */
	public static final String DB_FILE = "/face_db.bin";

	private static native void LoadAll(String faceCascadeFile, String faceDataFile, String dbFacesFile);
	private static native void SaveDBFaces(String dbFacesFile);
	private static native FaceResult DetectFace(long bmp, int cameraId);

    private static native void DeleteFaceAt(int idx);
    private static native int RegisterPerson(long bmp, FaceResult face, int personIndex);
    private static native int RecognizePerson(long bmp, FaceResult faceResult);
	
	public void loadAll(String faceCascadeFile, String faceDataFile, String dbFacesFile){
		LoadAll(faceCascadeFile, faceDataFile, dbFacesFile);
	}
	public void saveDBFaces(String dbFacesFile){
		SaveDBFaces(dbFacesFile);
	}
	public FaceResult detectFace(long bmp, int cameraId) {		
		return DetectFace( bmp,  cameraId);
	}
	public void deleteFaceAt(int idx) {	
		DeleteFaceAt( idx);
	}
	public int recognizePerson(final long bmp, final FaceResult face){
		return RecognizePerson(bmp, face);
	}
    public int registerPerson(long bmp, FaceResult face, int personIndex){
    	return RegisterPerson(bmp, face, personIndex);
    }

}
