/*
 * Shows the grouped list of styles and lets the user preview, buy, download and pick a default
 * style, while keeping the coin balance on screen up to date. A row tap goes through
 * styleClickListener and the row's buy button goes through buyStyle. Both can reach buyStyleById,
 * which confirms in a dialog and then either unlocks a free style that is already on disk or hands
 * it to downloadStyle. While DownloadQueue is non-empty, a one-second CountDownTimer refreshes the
 * coin text and reloads the adapter, and that reload is where finished downloads are unzipped and
 * charged. One MediaPlayer plays every preview; it is reset in onPause and released in onDestroy.
 */
package com.peldador.songify;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.foound.widget.AmazingListView;
import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.jallemex.providers.DownloadManager;
import com.tapjoy.TapjoyConnect;

import java.io.IOException;

public class StylesActivity extends TrackedActivity {
	/**
	 * Static so that StylesAdapter can read it when drawing the default style's button. onCreate
	 * sets it to false on every creation and sets it to true only when the "resongify" extra is
	 * true, so a value from an earlier launch does not carry over.
	 */
	static boolean reSongify = false;
	TextView coinsBalance;
	AmazingListView stylesList;
	ImageView profilePicture;
	AudioFocusHelper mAudioFocusHelper;
	private StylesAdapter stylesAdapter;
	/**
	 * One player is shared by every preview. It is reset between previews and released in
	 * onDestroy, so it must not be touched after that.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();
	private boolean isTapJoyShow = false;
	/**
	 * Null means nothing is polling. startTimer only builds a timer while this is null, and both
	 * cancelTimer and onFinish set it back to null.
	 */
	private CountDownTimer downloadTimer = null;
	/**
	 * 360 * 10000 = 3,600,000 ms, which is one hour of one-second ticks. When the hour runs out,
	 * onFinish clears the field so the next startTimer call can create a new timer.
	 */
	private int timerInfinity = 360 * 10000;
	
	private static boolean downloadManagerExists = false;

	static {
	    // Resolving DownloadManager.class throws NoClassDefFoundError if that class cannot be
	    // loaded. Catching the error here leaves downloads disabled instead of failing class
	    // initialisation.
	    try {
	        checkDownloadManagerExists();
	    }
	    catch (NoClassDefFoundError ncdfe) {
	        downloadManagerExists = false;
	    }
	}

	private static void checkDownloadManagerExists() throws NoClassDefFoundError {
	    // A class literal is never null, so this assigns true whenever the class loads; the check
	    // only matters through the error it throws when the class does not load.
	    downloadManagerExists = DownloadManager.class != null;
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, StylesActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.styles);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mAudioFocusHelper = new AudioFocusHelper(getApplicationContext());
		profilePicture = (ImageView) findViewById(R.id.profilePicture);
		// A null path falls back to the bundled avatar; any other path is decoded from the file at
		// its full size.
		String pPicturePath =  Users.getProfilePicture(getApplicationContext());
		if (pPicturePath == null) profilePicture.setImageResource(R.drawable.avatar_circle);
		else {
			Bitmap yourSelectedImage = BitmapFactory.decodeFile(pPicturePath);
			profilePicture.setImageBitmap(yourSelectedImage);
		}
		
		reSongify = false;
		Bundle extras = getIntent().getExtras();
    	if (extras != null) {
        	if (extras.getBoolean("resongify")) {
        		reSongify = true;
        	}
    	}
		stylesList = (AmazingListView) findViewById(R.id.listStyles);
		stylesList.setTextFilterEnabled(true);
		// The header is inflated against the list but not attached to it; configurePinnedHeader
		// fills it in for whichever section is on top.
		stylesList.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.style_header, stylesList, false));
		stylesAdapter = new StylesAdapter(this);
		stylesList.setAdapter(stylesAdapter);
		stylesList.setOnItemClickListener(styleClickListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops while the screen is hidden, and onResume restarts it only if downloads are
		// still queued.
		if (downloadTimer != null) cancelTimer();
		// If a preview is playing, it is stopped and the selection is cleared to -1 so no row
		// keeps a checked toggle. Otherwise reset returns the player to idle, which also drops a
		// streamed preview that is still preparing.
		if (mPlayer.isPlaying()) {
			stylesAdapter.isPlaying = false;
			mPlayer.stop();
			refreshStylesAdapter(-1);
		} else if (mPlayer != null) {
			mPlayer.reset();
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPlayer.release();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Audio focus is held only between onStart and onStop.
		mAudioFocusHelper.requestFocus();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	@Override
	protected void onStop() {
		super.onStop();
		mAudioFocusHelper.abandonFocus();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTimer();
		coinsBalance = (TextView) findViewById(R.id.coinCount);
		// The balance is re-read on every resume because coins may have changed in CoinsActivity
		// or on the offer screen.
		coinsBalance.setText(Integer.toString(Users.getUserCoins(getApplicationContext())));
		// The flag is set by tapEarnFreeCoins, so the server sync runs once, on the first return
		// from the offer screen.
		if (isTapJoyShow) {
			Users.syncCoinsStylesWithServer(getApplicationContext());
			isTapJoyShow = false;
		}
	}
	
	/**
	 * Enqueues the zip for the row's style. It does nothing when the download manager class could
	 * not be loaded.
	 */
	public void downloadStyle(int position){
		if (downloadManagerExists) {
			Context context = getApplicationContext();
			Style style = stylesAdapter.getItem(position);
			String uri = "http://downloads.example/styled.php?id=" + style.getDownloadIdentifier();
	
			Uri Download_Uri = Uri.parse(uri);
			// The download may use Wi-Fi or mobile data but not roaming, and it lands at the
			// style's zip URI, which StylesAdapter later unzips.
			DownloadManager.Request request = new DownloadManager.Request(Download_Uri)
			.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
			.setAllowedOverRoaming(false)
			.setTitle(style.getTitle())
			.setDescription("Style for Songify")
			.setDestinationUri(style.GetZipUri(context));
	
			DownloadManager downloadManager = new DownloadManager(context.getContentResolver(),context.getPackageName());
			long download_id = downloadManager.enqueue(request);
	
			// Mapping the style id to its download id makes the adapter draw a progress row for
			// it. It also lets styleClickListener see that the style is already queued, so it does
			// not download it twice.
			DownloadQueue.addToQueue(style.getId(), download_id, context);
			// Starts polling only if no timer is already running.
			if (downloadTimer == null) startTimer();
		}

	}
	
	private void startTimer() {
		// The queue size is read once. No timer is created when the queue is empty or when a timer
		// is already running.
		final int queueCount = DownloadQueue.getCount(getApplicationContext());
		if  (downloadTimer == null && queueCount != 0) {
			downloadTimer = new CountDownTimer(timerInfinity, 1000) {
	
				// Every second this shows the coins, which the adapter may have just deducted
				// after an unzip, and stops the timer once the queue is empty. The reload still
				// runs on that final tick, so the finished state gets drawn.
				public void onTick(long millisUntilFinished) {
					int coins = Users.getUserCoins(getApplicationContext());
					coinsBalance.setText(Integer.toString(coins));
					if (DownloadQueue.getCount(getApplicationContext()) == 0) cancelTimer();
					refreshStylesAdapter(stylesAdapter.selectedRow);
				}
	
				public void onFinish() {
					downloadTimer = null;
				}
			}.start();
		}
	}
	/**
	 * Requires downloadTimer to be non-null; every caller checks this first.
	 */
	private void cancelTimer() {
		downloadTimer.cancel();
		downloadTimer = null;
	}

	public void buyStyle(View view) {
		// The tag holds the row position, set by StylesAdapter when it binds the buy button.
		int position = Integer.parseInt(view.getTag().toString());
		Style style = stylesAdapter.getItem(position);
		// A free or already unlocked style in re-songify mode goes straight back to
		// SongifyActivity. Any other case must pass three checks in order (network, mounted
		// external storage, download manager class), and each failure shows its own message.
		if ((style.getPackId() == 0 || Users.isStyleUnlocked(style.getId(),this)) && reSongify){
			reSongifyClick();
		} else {
			if (Util.isNetworkAvailable(getApplicationContext())) {
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		    		if (downloadManagerExists) buyStyleById(position);
		    		else Util.showMsgBox("Style", "Download Manager does not exist", this);
		        }
		        else {
		            Util.showMsgBox("No storage", "Please check that an SD card is available, and that USB file transfer is not enabled.", this);
		        }
			} else Util.showMsgBox("Unable to Connect", "You must connect to the Internet in order to buy styles.", this);
		}
	}

	public void tapEarnFreeCoins(View view) {
		if (Util.isNetworkAvailable(getApplicationContext())) {
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
			// Makes onResume sync coins with the server when the user comes back.
			isTapJoyShow = true;
			FlurryAgent.logEvent("Coins free button taped");
		} else Util.showMsgBox("Unable to Connect", "You must connect to the Internet in order to earn free coins.", this);
	}

	public void buyStyleById(final int position) {
		final Style style = stylesAdapter.getItem(position);
		int coins = Users.getUserCoins(getApplicationContext());
		// Coins are only compared here, not deducted; the adapter charges them after the download
		// unzips.
		if (coins >= (int) style.getPrice()) {
			// AlertDialog
			String msg = "Would you like to buy this song for " + (int) style.getPrice() + " Coins?";
			String buttonName = "Buy";
			if ((int) style.getPrice() == 0) {
				msg = "Lucky day! You get this song for free.";
				buttonName = "Ok";
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(style.getTitle());
			alert.setMessage(msg).setCancelable(false)
					.setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Only a free style whose files already exist is unlocked and made
							// default at once. Every other style, paid ones included, is
							// downloaded, and payment follows the unzip.
							if (style.getPrice() == 0 && style.isStyleExists(getApplicationContext())) {
								Users.unlockStyle(style.getId(), StylesActivity.this);
								Users.setDefaultStyle(style.getId(), StylesActivity.this);
							} else {
								downloadStyle(position);
							}
							refreshStylesAdapter(stylesAdapter.selectedRow);
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alert.show();
		} else {
			// If the user lacks the coins, this dialog can send them to CoinsActivity to get more.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("You Need More Bonus Coins");
			alert.setMessage(
					"This song costs " + Integer.toString((int) style.getPrice())
							+ " coins. You don't have enough coins to get "
							+ style.getTitle() + ".")
					.setCancelable(false)
					.setPositiveButton("Get More Coins",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									CoinsActivity.launch(StylesActivity.this);
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			alert.show();
		}
	}

	public void playStylePreview(View view) {
		// The toggle's checked state, already flipped by the tap, decides the action. Checked
		// selects this row and starts its preview; unchecked resets the player and clears
		// isPlaying but leaves selectedRow unchanged.
		if (((ToggleButton) view).isChecked()) {
			int position = Integer.parseInt(view.getTag().toString());
			Style style = stylesAdapter.getItem(position);
			if (mPlayer.isPlaying())
				mPlayer.stop();
			refreshStylesAdapter(position);
			playPreviewFromAssets(style.getPreviewPath());
		} else {
			// reset also stops a streamed preview that is still preparing
			mPlayer.reset();
			stylesAdapter.isPlaying = false;
			((ToggleButton) view).setChecked(false);
		}
	}
	/**
	 * Plays the preview from the bundled asset under trax/ with a synchronous prepare. If opening
	 * or preparing the asset throws IOException, it streams the same name from the server instead.
	 */
	private void playPreviewFromAssets(String songPath) {
		try {
			// setDataSource is only valid on an idle player, so the previous preview is reset
			// first.
			mPlayer.reset();
			AssetFileDescriptor descriptor = getAssets().openFd("trax/" + songPath);
			mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			mPlayer.prepare();
			mPlayer.start();
			stylesAdapter.isPlaying = true;
			// When the clip ends naturally, the toggle state and row selection are cleared.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stylesAdapter.isPlaying = false;
					refreshStylesAdapter(-1);
				}
			});
		} catch (IOException e) {
			// Not bundled in assets: stream the preview instead
			if (Util.isNetworkAvailable(getApplicationContext())) {
				try {
					mPlayer.reset();
					mPlayer.setDataSource("http://downloads.example/stylepreview.php?name=" + songPath);
					// An asynchronous prepare keeps network buffering off the UI thread; playback
					// starts in onPrepared.
					mPlayer.prepareAsync();
					// isPlaying is set before preparation finishes, so the toggle stays checked
					// while the stream buffers.
					stylesAdapter.isPlaying = true;
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							stylesAdapter.isPlaying = false;
							refreshStylesAdapter(-1);
						}
					});
					mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mPlayer.start();
						}
					});
				} catch (IOException ex) {
					// If the stream source cannot be set, the playing state and selection are
					// cleared so the toggle is not left checked.
					stylesAdapter.isPlaying = false;
					refreshStylesAdapter(-1);
					System.out.println("mPlayer: " + ex.getMessage());
				}
			} else Util.showMsgBox("Unable to Connect", "You must connect to the Internet to play this style preview.", this);
		}
	}

	public void coinsButtonPressed(View view) {
		CoinsActivity.launch(this);
	}
	
	public void showProfilePictureDialog(View view) {
		Intent i = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
		// Request code 1 is the only one that onActivityResult handles.
		startActivityForResult(i, 1);
	}
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
        switch(requestCode) { 
        case 1:
        	if (resultCode == RESULT_OK) {  
                // The picked image is resolved to a file path through the MediaStore DATA column.
                // It is then decoded down to a 50x50 target, uploaded from its original path,
                // given corners of radius 25, saved and shown.
                Uri uri = imageReturnedIntent.getData();
                String[] projection = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(uri, projection, null, null, null); 
                cursor.moveToFirst(); 
                int columnIndex = cursor.getColumnIndex(projection[0]);
                String filePath = cursor.getString(columnIndex);
                cursor.close();
                try {
                    Bitmap yourSelectedImage = Util.decodeSampledBitmapFromFile(filePath, 50, 50);
                    Users.uploadProfilePicture(filePath,getApplicationContext());
                    yourSelectedImage = Util.getRoundedCornerBitmap(yourSelectedImage,25);
                    Users.saveProfilePicture(yourSelectedImage,getApplicationContext());
                    profilePicture.setImageBitmap(yourSelectedImage);
                    
                } catch (Exception e) {
                	 e.printStackTrace();
                	 // The error dialog is skipped if the activity is already finishing.
                	 if (!isFinishing()) {
                		 Util.showMsgBox("Error", "Please specify another profile picture", this);		 
                	 }
                };
            }
            break;
        }
    }
	private AdapterView.OnItemClickListener styleClickListener = new AdapterView.OnItemClickListener() {
		// For a free or unlocked style: if its files exist, it becomes the default; if not, it is
		// downloaded, but only when it is not already queued (a download id of 0) and storage is
		// mounted. For a locked style, the buy flow opens when it is unqueued with storage
		// mounted, or when its files already exist.
		public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				Style style = stylesAdapter.getItem(position);
				if (style.getPackId() == 0 || Users.isStyleUnlocked(style.getId(), StylesActivity.this)) {
					if (style.isStyleExists(getApplicationContext())){
						Users.setDefaultStyle(style.getId(), StylesActivity.this);
						refreshStylesAdapter(stylesAdapter.selectedRow);
					}
					else {
						long downloadID = DownloadQueue.getFromQueue(style.getId(), getApplicationContext());
						if (downloadID == 0 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
							downloadStyle(position);
						}
					}
				} else {
					long downloadID = DownloadQueue.getFromQueue(style.getId(), getApplicationContext());
					if (downloadID == 0 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) buyStyleById( position);
					else if (style.isStyleExists(getApplicationContext())) buyStyleById(position);
				}
			}		
	};


	

	/**
	 * A position of -1 means no row is selected. reload re-reads the styles from the database and
	 * redraws the list.
	 */
	private void refreshStylesAdapter(int position) {
		stylesAdapter.selectedRow = position;
		stylesAdapter.reload();
	}

	public void backToMain(View v) {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_out_activity, R.anim.slide_down_activity);
	}
	
	public void reSongifyClick() {
		Intent a = new Intent(this, SongifyActivity.class);
		// CLEAR_TOP returns to an existing SongifyActivity instance. The static flag is set before
		// startActivity so that activity sees it.
		a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		SongifyActivity.isResongify = true;
		startActivity(a);	
	}

}
