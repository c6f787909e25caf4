/*
 * Runs the drawing screen: toolbar buttons drive a Linedraw view, mostly through its static flags
 * (eraseMode, drawEnabled) and through static brush settings held here where other classes can
 * read them. Background images come from the gallery or the camera and always pass through
 * AdjustActivity: a pick starts request 1 or 2, onActivityResult forwards the image as request 3,
 * and the path returned under "data" is decoded into the view's background. Confirming Done
 * renders the view into drawingBitmap, starts OutputScreen with a file name, and finishes this
 * activity.
 */
package com.weldetra.draw.paint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.chiralcode.colorpicker.ColorPickerDialog;

import java.io.File;

public class MainActivity extends WrapperActivity {

	/**
	 * Filled only when Done is confirmed, just before OutputScreen starts; being public static,
	 * the finished drawing is reachable without an Intent extra.
	 */
	public static Bitmap drawingBitmap;
	Linedraw drawView;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, and CROP_IMAGE
	 * marks the AdjustActivity result that both image sources end in.
	 */
	static final int PICK_FROM_GALLERY = 1;
	static final int PICK_FROM_CAMERA = 2;
	static final int CROP_IMAGE = 3;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog to build the brush dialog.
	 */
	static final int custom_id = 0;
	/**
	 * Default of 25 holds only until the brush dialog is first built, which resets it to the seek
	 * bar's starting progress; the listener keeps it at 10 or more.
	 */
	static int brushWidth = 25;
	static int eraserSize = 30;
	/**
	 * ARGB value with full alpha, red and green and no blue, i.e. opaque yellow.
	 */
	static int brushColor = 0xffffff00;
	static int backgroundColor = Color.BLACK;
	/**
	 * One-based index of the selected brush row, 1 to 7; the default 3 marks the row showing
	 * brush_3.
	 */
	public static int brushIndex = 3;
	/**
	 * Cleared when "Select Color" is chosen and set again by "Random Colors".
	 */
	public static boolean randomColor = true;
	/**
	 * Set true the first time a background color is picked; nothing here resets it.
	 */
	public static boolean backgroundColorSet=false;
	static final int bg_id = 1;
	Dialog brushDialog = null;
	/**
	 * Order must match the switch cases in the brush color dialog: index 0 opens the picker, index
	 * 1 turns on random colors.
	 */
	String[] colorOptions = { "Select Color", "Random Colors" };
	RelativeLayout optionLayout;
	/**
	 * Read once in onCreate; used as the requested crop output size and to scale both seek bar
	 * ranges.
	 */
	int screenWidth, screenHeight;
	/**
	 * Set only when editing an existing file; Done then reuses this path as the output name.
	 */
	String filePath;
	/**
	 * Set by openCamera to the file the camera should write; onActivityResult falls back to the
	 * result intent's data when it is null.
	 */
	Uri cameraImageUri;
	/**
	 * Order must match the background dialog's switch: 0 color picker, 1 gallery, 2 camera.
	 */
	String[] backgroundOptions = { "Select Background Color",
			"Pick From Gallery", "Pick From Camera" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		drawView = (Linedraw) findViewById(R.id.view);
		optionLayout = (RelativeLayout) findViewById(R.id.option_rel);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// The flag is static and outlives earlier instances of this screen, so it is cleared
		// before any drawing starts.
		Linedraw.eraseMode = false;

		
		
		// In edit mode the saved image becomes the background with drawEnabled off; if the file no
		// longer exists the canvas is left as it is.
		if (getIntent().getBooleanExtra(WorkActivity.EXTRA_IS_EDIT, false)) {

			filePath = getIntent().getStringExtra(WorkActivity.EXTRA_EDIT_PATH);

			File f = new File(filePath);
			if (f.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				Linedraw.drawEnabled = false;
				drawView.setBackground(bitmap);

				drawView.invalidate();
			}
		}
		// A picked image goes through the crop step like one picked from the background menu.
		if (getIntent().getBooleanExtra("gallery_call", false)) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			startActivityForResult(intent, PICK_FROM_GALLERY);

		}

		final ImageButton undoButton = (ImageButton) findViewById(R.id.undo);
		final ToggleButton erase = (ToggleButton) findViewById(R.id.erase);

		// Checking turns on erasing through both the static flag and enableEraser; unchecking only
		// clears the flag.
		erase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (erase.isChecked()) {
					Linedraw.eraseMode = true;
					Linedraw.enableEraser();
					drawView.invalidate();
				} else {
					Linedraw.eraseMode = false;
				}
			}
		});

		final Animation slide_down = AnimationUtils.loadAnimation(this,
				R.anim.top_to_bottom_slide);
		final Animation slide_up = AnimationUtils.loadAnimation(this,
				R.anim.bottom_to_up_slide);
		final ToggleButton hide_show = (ToggleButton) findViewById(R.id.hide_show);
		hide_show
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Hiding plays the slide-down first and sets GONE only after 500 ms so the
						// animation is visible; showing sets VISIBLE first so the slide-up has
						// something to animate.
						if (isChecked) {
							optionLayout.startAnimation(slide_down);
							hide_show.startAnimation(slide_down);

							optionLayout
									.postDelayed(new Runnable() {
										public void run() {
											optionLayout.setVisibility(View.GONE);
										}
									}, 500);

						} else {
							optionLayout.setVisibility(View.VISIBLE);
							optionLayout.startAnimation(slide_up);
							hide_show.startAnimation(slide_up);
						}
					}
				});

		// Each toolbar action unchecks the erase toggle and clears eraseMode itself, because
		// setChecked does not fire the toggle's click listener and the flag would otherwise stay
		// set.
		undoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				erase.setChecked(false);
				Linedraw.eraseMode = false;

				Log.i("see", "click for receive");

				// undo changes the view's content, and invalidate is needed to repaint it; redo
				// below follows the same pattern.
				drawView.undo();
				drawView.invalidate();
			}
		});

		ImageButton redoButton = (ImageButton) findViewById(R.id.redo);
		redoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				erase.setChecked(false);
				Linedraw.eraseMode = false;
				Log.i("see", "click for redo");

				drawView.redo();
				drawView.invalidate();
			}
		});

		ImageButton bgButton = (ImageButton) findViewById(R.id.bg);
		bgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				erase.setChecked(false);
				Linedraw.eraseMode = false;
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						MainActivity.this);
				builder1.setTitle("Select BackGround Options").setItems(
						backgroundOptions,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:

									// The picker opens on the current background color; a choice
									// discards any background image before the strokes are redrawn
									// on the plain color.
									ColorPickerDialog p = new ColorPickerDialog(
											MainActivity.this, backgroundColor,
											new ColorPickerDialog.OnColorSelectedListener() {

												@Override
												public void onColorSelected(int color) {
													backgroundColor = color;
													backgroundColorSet=true;
													Log.i("tag", "bg colorselected"+color);
													
														// Recycling frees the bitmap's pixels and nulling
														// the field stops the view from drawing it again;
														// System.gc only requests a collection.
														if(drawView.backgroundImage!=null)
														{
															drawView.backgroundImage.recycle();
															drawView.backgroundImage=null;
															System.gc();
														}
													
													drawView.redrawStrokes(backgroundColor);
													
													
													
													Log.i("tag","bg color changed "+ color);

												}
											});

									p.show();
									break;
								case 1: {
									// The result returns as PICK_FROM_GALLERY and is handed to
									// startCrop.
									Intent intent = new Intent(Intent.ACTION_PICK,
											android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

									startActivityForResult(intent,
											PICK_FROM_GALLERY);
								}
										break;
								case 2:

									openCamera();

									break;

								default:
									break;
								}
							}
						});
				builder1.show();
			}
		});

		ImageButton colorButton = (ImageButton) findViewById(R.id.color);

		colorButton.setOnClickListener(new View.OnClickListener() // on click of box
																// button
		{
			@Override
			public void onClick(View v) {
				erase.setChecked(false);
				Linedraw.eraseMode = false;
				Log.i("see", "click for color");
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				builder.setTitle("BRUSH COLOR OPTIONS").setItems(colorOptions,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								switch (which) {
								case 0:
									ColorPickerDialog p = new ColorPickerDialog(
											MainActivity.this, brushColor,
											new ColorPickerDialog.OnColorSelectedListener() {

												@Override
												public void onColorSelected(int color) {
													brushColor = color;
													Log.i("tag", "box color selected");

												}
											});

									// Random colors are turned off as soon as the picker opens, so
									// cancelling it leaves the previous brushColor in use with
									// random colors off.
									randomColor = false;
									dialog.dismiss();
									p.show();

									break;
								case 1:

									randomColor = true;
									Log.i("tag", "random color selected");
									dialog.dismiss();
									break;

								default:
									break;
								}
							}
						});
				builder.show();
			}
		});

		ImageButton brushButton = (ImageButton) findViewById(R.id.brush);
		brushButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				erase.setChecked(false);
				Linedraw.eraseMode = false;
				Log.i("see", "on buttonclick");
				// showDialog calls onCreateDialog only the first time for this id and reuses that
				// dialog afterwards, so the seek bars are not reset on later opens.
				showDialog(custom_id);

			}
		});

		ImageButton refresh = (ImageButton) findViewById(R.id.refresh);
		// Only OK clears the drawing; the alert has no cancel button, so it is dismissed with back
		// or an outside touch.
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Linedraw.eraseMode = false;
				erase.setChecked(false);
				Log.i("tag", "on refresh call");
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				AlertDialog alert = builder.create();

				alert.setTitle("Refresh Content");
				alert.setMessage("Are You Sure You Want To Continue It Will Refresh Your Drawing??");

				alert.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						drawView.clearAll();
						drawView.invalidate();
					}
				});
				alert.show();

			}
		});

		Button done = (Button) findViewById(R.id.done1);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				erase.setChecked(false);
				Linedraw.eraseMode = false;

				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				AlertDialog alert = builder.create();

				alert.setTitle("Complete Drawing");
				alert.setMessage("Are You Sure,You Have Completed Your Drawing??");

				alert.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The bitmap matches the view's current size, and drawing the view into it
						// captures background and strokes together.
						drawingBitmap = Bitmap.createBitmap(drawView.getWidth(),
								drawView.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(drawingBitmap);

						drawView.draw(canvas);
						Intent i = new Intent(MainActivity.this,
								OutputScreen.class);

						// A new drawing gets a bare name of the current time in milliseconds plus
						// ".png"; when editing, the full original path is passed instead.
						String filename = System.currentTimeMillis() + ".png";
						if (filePath != null) {
							filename = filePath;
						}
						i.putExtra("file_path", filename);
						Log.i("file", "filename is " + filename);
						startActivity(i);
						// Finishing removes this screen so back from OutputScreen does not return
						// to the finished drawing.
						finish();
					}
				});
				alert.show();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.d("Check", "requestCode " + requestCode + " resultCode "
				+ resultCode + " imageReturnedIntent " + intent);

		// Any non-OK result, including a cancelled crop, only shows the toast; the inner
		// resultCode checks repeat this test.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case PICK_FROM_GALLERY:
				if (resultCode == Activity.RESULT_OK) {

					// A null result intent is skipped without a message.
					if (intent != null) {
						startCrop(intent, screenWidth, screenHeight);
					}
				}
				break;
			case PICK_FROM_CAMERA:

				if (resultCode == Activity.RESULT_OK) {
					// With no prepared camera URI, the image URI in the returned intent is used
					// through startCrop; otherwise the file the camera wrote to cameraImageUri
					// goes to AdjustActivity.
					if (cameraImageUri == null) {
						Log.d("check", "imagechooser camera image url is null");
						if (intent != null) {
							cameraImageUri = intent.getData();
							startCrop(intent, screenWidth, screenHeight);
						}
					} else {
						startAdjustscreen(cameraImageUri, screenWidth,
								screenHeight);
					}

				}

				break;
			case CROP_IMAGE:

				if (resultCode == Activity.RESULT_OK) {
					// AdjustActivity returns a file path, not a bitmap, under "data"; it is
					// decoded and set as background with drawing disabled, as in edit mode.
					Bundle extra = intent.getExtras();
					if (extra != null) {
						String path = extra.getString("data");

						File f = new File(path);
						Log.d("piceffect", "path  " + path);
						if (f.exists()) {
							Bitmap bitmap = BitmapFactory.decodeFile(path);

							Linedraw.drawEnabled = false;
							drawView.setBackground(bitmap);
							drawView.invalidate();
						}
					}
				}
				break;
			}

		} else {
			Toast.makeText(this, "Image Not Received,try Again",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Sends the picked image URI to AdjustActivity both as the intent data and as a "URI" string,
	 * with the screen size as the requested output size.
	 */
	private void startCrop(Intent intent, int cropWidth, int cropHeight) {

		Intent i = new Intent(getApplicationContext(), AdjustActivity.class);

		Uri picUri = intent.getData();
		i.setData(picUri);
		i.putExtra("URI", picUri.toString());
		// Copies every extra from the picker's result; it runs before outputX and outputY are put,
		// so those two always end up holding the screen size.
		i.putExtras(intent);
		i.putExtra("outputX", cropWidth);
		i.putExtra("outputY", cropHeight);
		Log.d("picstory", "imagechooser cropWidth " + cropWidth + " cropHeight "
				+ cropHeight);
		// The path comes back under the "data" extra.
		startActivityForResult(i, CROP_IMAGE);
	}

	/**
	 * Same hand-off as startCrop for a URI already known, without copying extras from a result
	 * intent.
	 */
	private void startAdjustscreen(Uri imageUri, int cropWidth,
			int cropHeight) {

		Intent i = new Intent(getApplicationContext(), AdjustActivity.class);

		i.setData(imageUri);
		i.putExtra("URI", imageUri.toString());
		i.putExtra("outputX", cropWidth);
		i.putExtra("outputY", cropHeight);
		Log.d("picstory", "imagechooser cropWidth " + cropWidth + " cropHeight "
				+ cropHeight);
		startActivityForResult(i, CROP_IMAGE);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Only custom_id builds a dialog; any other id returns whatever brushDialog already holds.
		switch (id) {

		case custom_id:
			brushDialog = new Dialog(this);
			brushDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			DisplayMetrics metrics = MainActivity.this.getResources()
					.getDisplayMetrics();

			float displayDimentions = metrics.density;
			brushDialog.setContentView(R.layout.brushlayout);
			brushDialog.setCanceledOnTouchOutside(true);
			brushDialog.setCancelable(true);
			ListView brushListView = (ListView) brushDialog
					.findViewById(R.id.brush_list);
			brushListView.setAdapter(new BrushAdapter());

			brushDialog.findViewById(R.id.middle);

			/* Setting up Width SEEKBAR */

			SeekBar mSeekBar = (SeekBar) brushDialog.findViewById(R.id.width);

			// Both seek bars run to a quarter of the screen width and start at a quarter of that:
			// on a 1080-pixel screen max is 270 and progress 67 (integer division), so brushWidth
			// becomes 67 when the dialog is built.
			mSeekBar.setMax(screenWidth / 4);
			int progress = mSeekBar.getMax() / 4;
			mSeekBar.setProgress(progress);
			brushWidth = mSeekBar.getProgress();

			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					// Progress 0 to 9 all give width 10, so the usable range is 10 up to the seek
					// bar maximum.
					if (progress < 10) {
						brushWidth = 10;
					} else {
						brushWidth = progress;
					}

				}
			});
			/* Setup Eraser Size */
			SeekBar eraserSeekbar = (SeekBar) brushDialog
					.findViewById(R.id.erasersize);
			// Same range and starting point as the width bar, applied to eraserSize.
			eraserSeekbar.setMax(screenWidth / 4);
			eraserSeekbar.setProgress(eraserSeekbar.getMax() / 4);
			eraserSize = eraserSeekbar.getProgress();

			eraserSeekbar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {

							// Sizes below 10 are clamped to 10, as for the brush width.
							if (progress < 10) {
								eraserSize = 10;
							} else {
								eraserSize = progress;
							}

						}
					});

			break;

		default:

			break;

		}

		return brushDialog;

	}

	/**
	 * Seven fixed rows, one per brush image; getItem and getItemId carry no data, and selection
	 * lives only in brushIndex.
	 */
	final class BrushAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 7;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Inflation happens only when the list has no view to recycle.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.brush_list_item, parent, false);
			}

			ImageView img = (ImageView) convertView
					.findViewById(R.id.brush_view);
			switch (position) {
			case 0:
				img.setImageResource(R.drawable.brush_1);
				break;

			case 1:
				img.setImageResource(R.drawable.brush_2);
				break;

			case 2:
				img.setImageResource(R.drawable.brush_3);
				break;

			case 3:
				img.setImageResource(R.drawable.brush_4);
				break;

			case 4:
				img.setImageResource(R.drawable.brush_5);
				break;

			case 5:
				img.setImageResource(R.drawable.brush_6);
				break;

			case 6:
				img.setImageResource(R.drawable.brush_7);
				break;

			default:
				break;
			}
			final CheckBox check = (CheckBox) convertView
					.findViewById(R.id.check_item);
			// A tap stores the one-based index and closes the dialog; the checkbox is toggled here
			// but rebuilt from brushIndex the next time getView runs.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					check.setChecked(!check.isChecked());
					brushIndex = position + 1;
					brushDialog.dismiss();
				}
			});

			// A recycled row keeps its old check state, so it is set explicitly from brushIndex on
			// every call.
			if (brushIndex == (position + 1)) {
				check.setChecked(true);
			} else {
				check.setChecked(false);
			}

			return convertView;
		}

	}

	/**
	 * Prepares a file in a hidden ".temp" folder on external storage for the camera to write to,
	 * keeping only its URI in cameraImageUri.
	 */
	final void openCamera() {
		Log.d("check", "Image clicking");
		Intent mCapturePhotoIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File imageFileFolder = null;
		try {

			File rootSD = Environment.getExternalStorageDirectory();
			imageFileFolder = new File(rootSD.getAbsolutePath() + "/.temp/");
			if (!imageFileFolder.exists()) {
				// mkdir creates only the last folder level and its result is not checked; a
				// failure surfaces in createTempFile instead.
				imageFileFolder.mkdir();
			}
			File imageFile = File.createTempFile("picture", ".jpg",
					imageFileFolder);
			cameraImageUri = Uri.fromFile(imageFile);
			// createTempFile is used for a unique name; the empty file is deleted so only the URI
			// is kept for the camera output.
			imageFile.delete();
			mCapturePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,

			cameraImageUri);
		} catch (Exception e) {
			// Any failure preparing the file logs and returns without starting the camera.
			Log.e("tag", "Can't create file to take picture!");
			return;
		}

		startActivityForResult(mCapturePhotoIntent, PICK_FROM_CAMERA);

	}

}
