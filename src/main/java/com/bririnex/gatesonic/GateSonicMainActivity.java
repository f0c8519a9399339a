/*
 * Starts the face native library, once OpenCV initialises, and hosts the app's screens as
 * fragments swapped in one container. On the first creation in a process it copies two raw
 * resources to private files and hands their paths, with the face database path, to
 * NativeFacade.loadAll. Navigation goes through navigateToMain, which checks and updates
 * mCurrentView and picks a slide direction before replacing the fragment. A local broadcast
 * carrying an image path, or a direct call to registerFace, detects a face, registers it, saves a
 * person record and writes the face database back to the files directory.
 */
package com.bririnex.gatesonic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.widget.Toast;

import com.bririnex.gatesonic.entities.FaceResult;
import com.bririnex.gatesonic.entities.Person;
import com.bririnex.gatesonic.entities.UserProfile;
import com.bririnex.gatesonic.fm.BaseFragment.NavigationItem;
import com.bririnex.gatesonic.fm.CameraFragment;
import com.bririnex.gatesonic.fm.EditFragment;
import com.bririnex.gatesonic.fm.FaceAuthFragment;
import com.bririnex.gatesonic.fm.LoadingFragment;
import com.bririnex.gatesonic.fm.LoginFragment;
import com.bririnex.gatesonic.fm.PinAuthFragment;
import com.bririnex.gatesonic.fm.SettingsFragment;
import com.bririnex.gatesonic.fm.SignupFragment;
import com.bririnex.gatesonic.fm.SonicAuthFragment;
import com.bririnex.gatesonic.fm.SuccessfulIdentificationFragment;
import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.bririnex.phonetools.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class GateSonicMainActivity extends FragmentActivity implements IAppGlobalFacade {

	/**
	 * Static, so it outlives a recreated activity. The resource copy and loadAll run at most once
	 * per process, and the flag is set even when that block threw, so a failure is not retried.
	 */
	private static boolean isNativeLibraryLoaded = false;
	/**
	 * Every NativeFacade method forwards to a static native method, so which instance is used does
	 * not change what is called.
	 */
	private NativeFacade mNativeFacade;
	//================================
	//Navigation
	NavigationItem mCurrentView;
	/**
	 * Holds the aFrom value of the last navigation that passed the guard; it may be null.
	 */
	NavigationItem mFromView;
	//================================
	static
	{
		// A static initialiser runs once when the class is loaded. The native library is loaded
		// here only if OpenCV initialised.
		if (!OpenCVLoader.initDebug()) {
			Log.e("Error OpenCVLoader init.");
		} else {
			System.loadLibrary("face_rec_native");
		}        
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!isNativeLibraryLoaded) {
			System.loadLibrary("face_rec_native");

			// The native loader takes file paths, not resources, so both raw files are copied into
			// an app-private directory first, overwriting any earlier copies.
			try {
				// load cascade files from raw folder and create an instance(s)
				File cascadeDir = this.getDir("face_rec_resources", Context.MODE_PRIVATE);

				InputStream is = getResources().openRawResource(
						R.raw.haarcascade_frontalface_alt);
				File mCascadeFile = new File(cascadeDir,
						"haarcascade_frontalface_alt.xml");
				FileOutputStream os = new FileOutputStream(mCascadeFile);

				// The read loop writes only bytesRead bytes each pass, so the last chunk is not
				// padded. For example, a 10000-byte file is written as 4096, 4096 and 1808 bytes.
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = is.read(buffer)) != -1) {
					os.write(buffer, 0, bytesRead);
				}
				is.close();
				os.close();

				File mFaceDataFile = new File(cascadeDir, "face_rec_data.xml");
				is = getResources().openRawResource(R.raw.face_rec_data);
				 os = new FileOutputStream(mFaceDataFile);
				 while ((bytesRead = is.read(buffer)) != -1) {
					 os.write(buffer, 0, bytesRead);
				 }
				 is.close();
				 os.close();				
				 mNativeFacade = new NativeFacade();
				 mNativeFacade.loadAll(mCascadeFile.getAbsolutePath(), mFaceDataFile.getAbsolutePath(), getFilesDir().getAbsolutePath() + NativeFacade.DB_FILE);
				 cascadeDir.delete();

			} catch (Exception e) {
				// Any failure in the copy or the load is only logged, and onCreate goes on to set
				// the flag and build the screen.
				Log.e("Failed to load cascade. Exception thrown: " + e);
			}

			isNativeLibraryLoaded = true;
		}
		
		// This wrapper is the one the receiver and registerFace use for the life of this activity
		// instance.
		mNativeFacade = new NativeFacade();
		
		setContentView(R.layout.gatesonic_main_layout);
		// Registered once, here, and unregistered in onDestroy, so a download that ends while
		// another activity is on top is still heard, and each broadcast registers one face.
		LocalBroadcastManager.getInstance(getApplicationContext())
		.registerReceiver(receiver, new IntentFilter("com.bririnex.gatesonic.service.receiver"));
		// //////////////////////////////////////////////////
		// View's Container and Navigation administrated
		//
		// Also set when the screen is restored from saved state, as every navigation compares to it.
		mCurrentView = NavigationItem.ZERO_POS;
		// The first screen is chosen only on a fresh start or when the layout has no container.
		// After a restore, the fragment manager brings back the fragments it had.
		if (findViewById(R.id.fragment_container) == null || savedInstanceState == null) {
			UserProfile profile = AppPreferenceManager.getInstance(getApplication()).getUserProfile();
			// An empty account id sends the user to SETTINGS, and any other id sends them to
			// SONIC_AUTH. force is true so the screen is shown whatever mCurrentView holds.
			if(profile.getAccountId().compareTo("") == 0)
				navigateToMain(NavigationItem.SETTINGS, NavigationItem.ZERO_POS, null, true);
			else
				navigateToMain(NavigationItem.SONIC_AUTH, NavigationItem.ZERO_POS, null, true);					
		}
	}		

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getApplicationContext())
		.unregisterReceiver(receiver);
	}	
	/*
	 * Interface methods for navigation
	 */
	void navigateToMain(NavigationItem aNewItem, final NavigationItem aFrom, Bundle args, Boolean force){
		// Any exception from building or committing the fragment is caught and logged, and
		// mCurrentView may already have been changed by then.
		try {
			// A target equal to the current screen is ignored unless force is true. Four of the
			// five navigateTo overloads always pass true.
			if(mCurrentView != aNewItem || force){
				// The comparison is strict, so a forced move to the same screen counts as
				// backward. With current ordinal 2, target 5 slides in from the right, while a
				// target of 2 or less uses the left animations.
				Boolean goForward = aNewItem.ordinal() > mCurrentView.ordinal();
				mFromView = aFrom;
				// An empty Bundle is used when none is given, so a reused fragment always has its
				// arguments replaced by this call's arguments.
				if(args == null)			args = new Bundle();
				switch (aNewItem) {
				case SETTINGS:
					mCurrentView = aNewItem;
					addFragment(SettingsFragment.class, goForward, args);
					break;
				case LOGIN:
					mCurrentView = aNewItem;
					addFragment(LoginFragment.class, goForward, args);
					break;
				case SIGN_UP:
					mCurrentView = aNewItem;
					addFragment(SignupFragment.class, goForward, args);
					break;
				case EDIT_USER:
					mCurrentView = aNewItem;
					addFragment(EditFragment.class, goForward, args);
					break;					
				case CAMERA:
					mCurrentView = aNewItem;
					addFragment(CameraFragment.class, goForward, args);
					break;
				case SONIC_AUTH:
					mCurrentView = aNewItem;
					addFragment(SonicAuthFragment.class, goForward, args);
					break;
				case FACE_AUTH:
					mCurrentView = aNewItem;
					addFragment(FaceAuthFragment.class, goForward, args);
					break;
				case PIN_AUTH:
					mCurrentView = aNewItem;
					addFragment(PinAuthFragment.class, goForward, args);
					break;
				case SUCCESS_IDENT:
					mCurrentView = aNewItem;
					addFragment(SuccessfulIdentificationFragment.class, goForward, args);
					break;
				// Any other item leaves both the screen and mCurrentView unchanged.
				default:
					break;
				}			
			}			
		} catch (Exception e) {
			Log.e("Error on navigation, error detail: " + e.getMessage());
		}
	}	
	void addFragment(Class<? extends Fragment> fragmentClass,  boolean goForward, Bundle args){
		// Fragments are tagged with their class name, so an existing instance is found and reused
		// instead of being created again.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
		if(fragment == null)	
			fragment = Fragment.instantiate(this.getApplicationContext(), fragmentClass.getName());		
		if(args!= null)	fragment.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(goForward)
			ft.setCustomAnimations(R.anim.custom_slide_in_right, R.anim.custom_slide_out_right);
		else
			ft.setCustomAnimations(R.anim.custom_slide_in_left, R.anim.custom_slide_out_left);
		// replace removes whatever the container holds. The commit is asynchronous and is not
		// added to the back stack.
		ft.replace(R.id.fragment_container, fragment, fragmentClass.getName()).commit();		
	}	
	// //////////////////////////////////////////////////
	// Broadcast Receiver to receive the response from a Service
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent carries an image path under "filepath" and a status under "result". Only
			// RESULT_OK leads to registration, and any other status shows a toast.
			Bundle b = intent.getExtras();
			if (b != null) {
				String filePath = b.getString("filepath");
				if (b.getInt("result") == RESULT_OK) {
					Mat src = new Mat();
					// bitmapToMat fills src from the decoded image. Only src's native address
					// crosses into native code, so detection and registration both work on the
					// same matrix.
					Utils.bitmapToMat(BitmapFactory.decodeFile(filePath), src);
					FaceResult face =  mNativeFacade.detectFace( src.getNativeObjAddr() , 0);
					// Passing -1 as the index leaves the index choice to the native side. The
					// returned index names the person; for example, 3 gives "Unknown3", and it is
					// also stored as the face identity.
					int personIndex = mNativeFacade.registerPerson(src.getNativeObjAddr(), face, -1);	
					Person p = new Person("Unknown" + personIndex, BitmapFactory.decodeFile(filePath));
					p.Save(personIndex, getFilesDir().getAbsolutePath() );
					/**Update the last identity from App Persistency Management**/
					AppPreferenceManager.getInstance(getApplication()).setFaceIdentity(personIndex);
					// The face database is written right after each registration, to the path
					// loaded in onCreate, so the new face is kept on disk.
					mNativeFacade.saveDBFaces(getFilesDir().getAbsolutePath() + NativeFacade.DB_FILE);
					
					Log.i(" >>> Reconized Person : " + p.username);
				} else {
					Toast.makeText(GateSonicMainActivity.this, "Download failed",
							Toast.LENGTH_LONG).show();
				}

			}

		}
	};
	/**
	 * Runs the same steps as the broadcast receiver for a path given directly, and logs any
	 * exception instead of throwing it.
	 */
	void registerFace(String aFacePath) {
		try{
			Mat src = new Mat();
			Utils.bitmapToMat(BitmapFactory.decodeFile(aFacePath), src);
			FaceResult face =  mNativeFacade.detectFace( src.getNativeObjAddr() , 0);
			int personIndex = mNativeFacade.registerPerson(src.getNativeObjAddr(), face, -1);	
			Person p = new Person("Unknown" + personIndex, BitmapFactory.decodeFile(aFacePath));
			p.Save(personIndex, getFilesDir().getAbsolutePath() );
			/**Update the last identity from App Persistency Management**/
			AppPreferenceManager.getInstance(getApplication()).setFaceIdentity(personIndex);
			mNativeFacade.saveDBFaces(getFilesDir().getAbsolutePath() + NativeFacade.DB_FILE);
			Log.i(" >>> Reconized Person : " + p.username);			
		}catch(Exception e){
			Log.e("Error in register face. " + e.getMessage());
		}
	}

	@Override
	public boolean isDebugMode() {
		// Always false.
		return false;
	}

	@Override
	public void navigateTo(NavigationItem aToItem) {
		// Each overload fills the missing arguments with null. Only the overload at 271 passes the
		// caller's force flag instead of true.
		navigateToMain(aToItem, null, null, true);		
	}

	@Override
	public void navigateTo(NavigationItem aToItem, NavigationItem aFromItem) {
		navigateToMain(aToItem, aFromItem, null, true);		
	}

	@Override
	public void navigateTo(NavigationItem aToItem, NavigationItem aFromItem,Bundle aBundle) {
		navigateToMain(aToItem, aFromItem, aBundle, true);	
	}

	@Override
	public void navigateTo(NavigationItem aToItem, NavigationItem aFromItem,boolean aForce) {
		navigateToMain(aToItem, aFromItem, null, aForce);	
	}

	@Override
	public void navigateTo(NavigationItem aToItem, NavigationItem aFromItem,Bundle aBundle, boolean aForce) {
		navigateToMain(aToItem, aFromItem, aBundle, aForce);	
	}

	@Override
	public NavigationItem getFromView() {
		return null;
	}

	@Override
	public NavigationItem getAdjustNavItemFromMenu() {
		return null;
	}

	@Override
	public void setAdjustNavItemFromMenu(NavigationItem aNavItem) {
	}

	@Override
	public NavigationItem getLastTabBarItemView(int aTabBarItem) {
		return null;
	}

	@Override
	public synchronized void showLoadingPopup() {
    	// Any loading dialog already present is removed before a new one is shown under the same
    	// tag. The method is synchronized on the activity, so it cannot run at the same time as
    	// hideLoadingPopup.
    	try {
            FragmentTransaction ft = null;
            Fragment prev = getSupportFragmentManager().findFragmentByTag(LoadingFragment.class.getName());
            if (prev != null) {
                ft = this.getSupportFragmentManager().beginTransaction();
                ft.remove(prev);
                ft.commit();
            }
            ft = this.getSupportFragmentManager().beginTransaction();
            // We create a dialog loading
            LoadingFragment loadFragment = LoadingFragment.newInstance(this);
            loadFragment.show(ft, LoadingFragment.class.getName());
            Log.d("Showing loading popup.");
    	} catch(Exception ex){
    		Log.e("Error showing loading popup. " + ex.getMessage());
    	}
	}

	@Override
	public synchronized void hideLoadingPopup() {
		try {
			// Pending transactions are run first, so a dialog whose show was just committed can be
			// found by its tag and removed.
			getSupportFragmentManager().executePendingTransactions();
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(LoadingFragment.class.getName());
            if (prev != null) {
                ft.remove(prev);
                ft.commit();
            }
            Log.d("Hiding loading popup.");
    	} catch(Exception ex){
    		Log.e("Error hiding loading popup. " + ex.getMessage());
    	}		
	}		
}
