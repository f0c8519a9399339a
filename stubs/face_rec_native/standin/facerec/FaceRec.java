/*
 * STAND-IN for the logic of the app's native face library (face_rec_native.c hands each JNI call
 * of NativeFacade here). Not a real face recogniser: the face is the region that stands out from
 * the frame's background (the bounding box of the pixels much brighter than the frame's median),
 * and a person is known by the mean brightness of each cell of a grid laid over that region.
 * The detection thresholds come from the cascade file and the matching threshold from the data
 * file (key=value lines); the face database holds one signature per line.
 */
package standin.facerec;

import com.bririnex.gatesonic.entities.FaceResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.opencv.core.Mat;

public class FaceRec {
    /** A face pixel is brighter than the frame's median by more than this. */
    private static int sBrightnessMargin;
    /** A face has at least this many such pixels. */
    private static int sMinFacePixels;
    /** The signature is a grid of sGrid x sGrid cells. */
    private static int sGrid;
    /** The largest root-mean-square difference of two signatures of one person. */
    private static double sMatchThreshold;
    private static final List<double[]> sFaces = new ArrayList<double[]>();

    public static void loadAll(String cascadeFile, String dataFile, String dbFile) throws IOException {
        Properties cascade = load(cascadeFile), data = load(dataFile);
        sBrightnessMargin = Integer.parseInt(cascade.getProperty("brightness_margin").trim());
        sMinFacePixels = Integer.parseInt(cascade.getProperty("min_face_pixels").trim());
        sGrid = Integer.parseInt(data.getProperty("grid").trim());
        sMatchThreshold = Double.parseDouble(data.getProperty("match_threshold").trim());
        sFaces.clear();
        if (new File(dbFile).exists()) {
            BufferedReader reader = new BufferedReader(new FileReader(dbFile));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] values = line.trim().split(" ");
                double[] signature = new double[values.length];
                for (int i = 0; i < values.length; i++) {
                    signature[i] = Double.parseDouble(values[i]);
                }
                sFaces.add(signature);
            }
            reader.close();
        }
    }

    public static void saveDBFaces(String dbFile) throws IOException {
        Writer writer = new FileWriter(dbFile);
        for (double[] signature : sFaces) {
            for (double value : signature) {
                writer.write(value + " ");
            }
            writer.write('\n');
        }
        writer.close();
    }

    /** cameraId is not used: frames are taken as they come. */
    public static FaceResult detectFace(long matAddr, int cameraId) {
        Mat mat = Mat.fromNativeObjAddr(matAddr);
        int width = mat.cols(), height = mat.rows();
        int[] histogram = new int[256];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                histogram[luma(mat.get(y, x))]++;
            }
        }
        int median = 0, seen = histogram[0];
        while (seen * 2 < width * height) {
            seen += histogram[++median];
        }
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (luma(mat.get(y, x)) > median + sBrightnessMargin) {
                    count++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        FaceResult face = new FaceResult();
        face.result = -1;
        if (count >= sMinFacePixels) {
            face.result = 0;
            face.x = left;
            face.y = top;
            face.width = right - left + 1;
            face.height = bottom - top + 1;
            face.eyes_radius = face.width / 10;
            face.eye_left_x = face.x + face.width * 3 / 10;
            face.eye_right_x = face.x + face.width * 7 / 10;
            face.eye_left_y = face.eye_right_y = face.y + face.height * 2 / 5;
        }
        return face;
    }

    /** Stores the face's signature at personIndex, or as a new person when it is negative. */
    public static int registerPerson(long matAddr, FaceResult face, int personIndex) {
        if (face.result < 0) {
            return -1;
        }
        double[] signature = signature(Mat.fromNativeObjAddr(matAddr), face);
        if (personIndex >= 0) {
            sFaces.set(personIndex, signature);
            return personIndex;
        }
        sFaces.add(signature);
        return sFaces.size() - 1;
    }

    /** The index of the nearest stored face within the match distance, else -1. */
    public static int recognizePerson(long matAddr, FaceResult face) {
        if (face.result < 0) {
            return -1;
        }
        double[] signature = signature(Mat.fromNativeObjAddr(matAddr), face);
        int best = -1;
        double bestDistance = sMatchThreshold;
        for (int i = 0; i < sFaces.size(); i++) {
            double sum = 0;
            for (int cell = 0; cell < signature.length; cell++) {
                double diff = signature[cell] - sFaces.get(i)[cell];
                sum += diff * diff;
            }
            double distance = Math.sqrt(sum / signature.length);
            if (distance <= bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }

    public static void deleteFaceAt(int idx) {
        if (idx >= 0 && idx < sFaces.size()) {
            sFaces.remove(idx);
        }
    }

    /** The mean brightness of each cell of the grid laid over the face box. */
    private static double[] signature(Mat mat, FaceResult face) {
        double[] sums = new double[sGrid * sGrid];
        int[] counts = new int[sGrid * sGrid];
        for (int y = 0; y < face.height; y++) {
            for (int x = 0; x < face.width; x++) {
                int cell = (y * sGrid / face.height) * sGrid + x * sGrid / face.width;
                sums[cell] += luma(mat.get(face.y + y, face.x + x));
                counts[cell]++;
            }
        }
        for (int cell = 0; cell < sums.length; cell++) {
            sums[cell] = counts[cell] == 0 ? 0 : sums[cell] / counts[cell];
        }
        return sums;
    }

    private static int luma(int argb) {
        return (((argb >> 16) & 0xff) * 299 + ((argb >> 8) & 0xff) * 587 + (argb & 0xff) * 114) / 1000;
    }

    private static Properties load(String file) throws IOException {
        Properties properties = new Properties();
        FileReader reader = new FileReader(file);
        properties.load(reader);
        reader.close();
        return properties;
    }
}
