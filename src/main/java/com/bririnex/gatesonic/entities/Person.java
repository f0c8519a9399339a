/*
 * Pairs a username with a face bitmap and stores a list of them in a directory. Names go one per
 * line into username.txt, and each face goes to index.png, where index is the person's position.
 * LoadAll pairs line i with i.png, so name order and image numbering must stay aligned; RemoveAt
 * rewrites the names and renumbers images to keep them so.
 */
package com.bririnex.gatesonic.entities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Person implements Serializable {

	public String username;
	public Bitmap face;

	private static final long serialVersionUID = 1L;

	private static final String username_path = "/username.txt";

	public Person(String _username, Bitmap face_bitmap) {
		username = _username;
		face = face_bitmap;
	}

	@Override
	public String toString() {
		return username;
	}

	public void Save(int index, String files_path) {
		try {
			// Opened in append mode, so index must equal the number of names already stored for
			// LoadAll to pair this name with this image.
			FileOutputStream file = new FileOutputStream(files_path + username_path, true);
			OutputStreamWriter writer = new OutputStreamWriter(file);
			writer.write(username);
			writer.write('\n');

			writer.close();
			file.close();

			FileOutputStream imageFile = new FileOutputStream(files_path + "/" + index + ".png");
			// PNG is lossless, so the quality value of 100 has no effect.
			face.compress(Bitmap.CompressFormat.PNG, 100, imageFile);
			imageFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * person_array must already exclude the removed person. Example: four people lost index 1, so
	 * size 3; 1.png is deleted, then 2.png becomes 1.png and 3.png becomes 2.png.
	 */
	public static void RemoveAt(String files_path, int index, ArrayList<Person> person_array) {
		SaveNameOnly(person_array, files_path);

		File file_to_delete = new File(files_path + "/" + index + ".png");
		file_to_delete.delete();

		// Shift the following face images down by one to close the gap
		for (int i = index; i < person_array.size(); i++) {
			File posterior = new File(files_path + "/" + (i + 1) + ".png");
			File current = new File(files_path + "/" + i + ".png");

			posterior.renameTo(current);
		}
	}

	public static void SaveNameOnly(List<Person> persons, String files_path) {
		try {
			// Without the append flag the file is truncated, so it ends up with exactly the list's
			// names.
			FileOutputStream file = new FileOutputStream(files_path + username_path);
			OutputStreamWriter writer = new OutputStreamWriter(file);

			for (int i = 0; i < persons.size(); i++) {
				writer.write(persons.get(i).username);
				writer.write('\n');
			}

			writer.close();
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends to persons without clearing it; if username.txt cannot be read the list is left
	 * unchanged.
	 */
	public static void LoadAll(List<Person> persons, String files_path) {
		try {
			FileReader file = new FileReader(files_path + username_path);
			LineNumberReader reader = new LineNumberReader(file);

			String username = reader.readLine();

			int i = 0;

			while (username != null) {
				// BitmapFactory.decodeFile returns null when the image is missing or unreadable,
				// so such a person gets a null face.
				Bitmap face = BitmapFactory.decodeFile(files_path + "/" + i + ".png");
				persons.add(new Person(username, face));

				username = reader.readLine();
				i++;
			}

			reader.close();
			file.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
