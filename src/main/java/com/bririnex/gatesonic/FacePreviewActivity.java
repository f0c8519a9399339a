/*
 * Shows the face photo saved for the index CameraActivity passes, and lets the user keep it or
 * retake it. Both buttons return that index under "index": OK finishes with RESULT_OK and Retake
 * with RESULT_CANCELED. CameraActivity treats these as accept and as delete-and-retry.
 */
package com.bririnex.gatesonic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bririnex.gatesonic.entities.Person;
import com.bririnex.gatesonic.fm.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FacePreviewActivity extends Activity 
{
	private ImageView mFaceImageView;
	private int mFaceIdex;
	Button mRetakeBtn;
	Button mOkBtn;
	
	BaseFragment.NavigationItem mCurrentView;
	BaseFragment.NavigationItem mFromView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.face_preview_main_layout);
		
		// The intent must carry extras; a missing "index" key reads as 0.
		mFaceIdex = this.getIntent().getExtras().getInt("index");
		
		mFaceImageView = (ImageView)findViewById(R.id.facePhoto);
		mRetakeBtn = (Button)findViewById(R.id.retakeBtn);
		mOkBtn = (Button)findViewById(R.id.okBtn);
		
		List<Person> personList = new ArrayList<Person>();
		
		Person.LoadAll(personList, this.getFilesDir().getAbsolutePath());
		
		// Treats the index as a position in the list LoadAll builds; an index outside it makes get
		// throw.
		Person myPerson = personList.get(mFaceIdex);
		mFaceImageView.setImageBitmap(myPerson.face);
		
		mRetakeBtn.setOnClickListener(new View.OnClickListener() {
		      
		      @Override
		      public void onClick(View v) 
		      {
				    Intent returnIntent = new Intent();
				    returnIntent.putExtra("index", mFaceIdex);
				    // Cancelled with the index tells CameraActivity to delete this face.
				    setResult(Activity.RESULT_CANCELED, returnIntent);
				    finish();
		      }
		});		
		
		mOkBtn.setOnClickListener(new View.OnClickListener() {
		      
			@Override
			public void onClick(View v)
			{
				 Intent returnIntent = new Intent();
				 returnIntent.putExtra("index", mFaceIdex);
				 setResult(Activity.RESULT_OK ,returnIntent);
				 finish();
			}
		});
	}
}
