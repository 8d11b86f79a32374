/*
 * Lets a signed-in user view and edit their profile: name, signature, password, address and
 * avatar. onCreate reads the current user and fills the three text rows. It then starts a thread
 * whose only job is to post one message to a Handler on the UI thread; that Handler queries the
 * user record and downloads any stored avatar. Each text row opens an AlertDialog whose confirm
 * button updates the user remotely and refreshes the row on success. The avatar goes through a
 * chain of activity results: camera or gallery image, then a PNG saved under a per-user name, then
 * a crop saved over that file, then an upload of that file whose name and URL are written back to
 * the user.
 */
package com.alnemex.person.imp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobQuery.CachePolicy;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.UploadListener;
import com.mirinex.learnword.view.RoundImageView;
import com.person.imp.adapter.CitySelectActivity;
import com.person.imp.adapter.SelectPicPopupWindow;
import com.fenvidor.imp.bean.City;
import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 *修改用户信息的Activity实现部分
 */
public class UserinfoActivity extends Activity implements OnClickListener {

	/**
	 * Shared by all three edit dialogs; each dialog reassigns it to its own confirm button, so it
	 * only points at the most recently opened one.
	 */
	private TextView surebtn;

	private LinearLayout edit_password, edit_username, edit_userstring;

	private SelectPicPopupWindow menuWindow;

	private ImageView edituserinfo_back;

	/**
	 * These request codes and CITY_REQUEST_CODE (1) are all distinct, so onActivityResult can tell
	 * which started activity is returning: 1 address, 2 gallery, 3 crop, 4 camera.
	 */
	private static int CAMERA_REQUEST_CODE = 4;
	private static int GALLERY_REQUEST_CODE = 2;
	private static int CROP_REQUEST_CODE = 3;

	private EditText et_dialog_passwordold;
	private EditText et_dialog_passwordnew;
	private EditText et_dialog_passwordnewtwice;

	private EditText et_dialog_confirmusername;
	private EditText et_dialog_confirmuserstring;
	private RoundImageView avatarImg;

	private Context mContext;

	private myuser user;

	private TextView usernamemsg, userstringmsg, useradrmsg;

	private MyHandler myHandler;

	private static final int CITY_REQUEST_CODE = 1;

	private City city;
	/**
	 * Created anew for each avatar upload and shared with the upload callbacks, which advance and
	 * dismiss it.
	 */
	ProgressDialog dialog = null;

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {
		// The popup is dismissed before dispatching, so it closes whichever button was pressed,
		// including ids that match neither case.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.takePhotoBtn://拍照按钮
				// The camera result is read in onActivityResult under CAMERA_REQUEST_CODE, where
				// the thumbnail bitmap is expected in the "data" extra.
				Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");// "android.media.action.IMAGE_CAPTURE"
																					// 用于捕获图片的activity
				startActivityForResult(intent1, CAMERA_REQUEST_CODE);
				break;
			// The gallery returns a content Uri in getData(), which convertUri copies into the
			// local avatar file before cropping.
			case R.id.pickPhotoBtn://选择图片
				Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);// "android.intent.action.GET_CONTENT"
																		// 选择图片的activity
				intent2.setType("image/*");
				startActivityForResult(intent2, GALLERY_REQUEST_CODE);
				break;
			default:
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.person_edit_userinfo);

		// May be null when nobody is signed in; every edit path and the avatar load below check
		// this field before touching the user.
		user = BmobUser.getCurrentUser(this, myuser.class);
		mContext = this;// 代表当前对象

		initViews();
		initDatas();

		// Passed unfilled to the city picker as its "city" extra; nothing here sets its fields.
		city = new City();// 将选择的地址传给city activity用于显示上一步的地址

		// The avatar download needs an objectId, so it only starts for a signed-in user. The
		// Handler is built here on the UI thread, so its handleMessage, and therefore loadAvatar,
		// runs on the UI thread even though the message comes from the new thread.
		if (user != null) {
			// 如果用户不为空
			myHandler = new MyHandler();
			MyThread m = new MyThread();
			// 开启一个新的线程
			new Thread(m).start();
		}
	}

	/**
	 * 简单赋值给LinearLayout那些对象，并为Button绑定点击监听器
	 */
	private void initViews() {

		edit_password = (LinearLayout) findViewById(R.id.edit_password);
		edit_username = (LinearLayout) findViewById(R.id.edit_username);
		edit_userstring = (LinearLayout) findViewById(R.id.edit_userstring);

		usernamemsg = (TextView) findViewById(R.id.usernamemsg);
		userstringmsg = (TextView) findViewById(R.id.userstringmsg);
		useradrmsg = (TextView) findViewById(R.id.useradrmsg);

		edituserinfo_back = (ImageView) findViewById(R.id.edituserinfo_back);
		avatarImg = (RoundImageView) findViewById(R.id.photoimg);

		edit_password.setOnClickListener(this);
		edit_username.setOnClickListener(this);
		edit_userstring.setOnClickListener(this);
		edituserinfo_back.setOnClickListener(this);
		avatarImg.setOnClickListener(this);
		useradrmsg.setOnClickListener(this);

	}

	/**
	 * Shows each profile value, or a placeholder when a field is null. An empty string is shown
	 * as-is, not replaced.
	 */
	private void initDatas() {
		if (user != null) {
			usernamemsg.setText(user.getUsername() == null ? "您还没填写任何信息哦"
					: user.getUsername());
			userstringmsg.setText(user.getUserstring() == null ? "您还没填写任何信息哦"
					: user.getUserstring());
			useradrmsg.setText(user.getUseradr() == null ? "您还没填写任何信息哦" : user
					.getUseradr());
		} else {
			usernamemsg.setText("您还没有登录哦");
			userstringmsg.setText("您还没有登录哦");
			useradrmsg.setText("您还没有登录哦");
		}

	}

	@Override
	public void onClick(View v) {
		// Every edit action except back repeats the user null check, so a signed-out screen can
		// only show toasts or close.
		switch (v.getId()) {
		case R.id.edituserinfo_back:// 返回按钮
			finish();
			break;
		case R.id.photoimg:// 修改头像按钮
			if (user == null) {
				Toast.makeText(this, "您还没有登录呢，登录之后再来修改吧", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// A new popup is built on each tap. itemsOnClick routes its buttons to the camera or
			// the gallery.
			menuWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
			// 显示窗口
			menuWindow.showAtLocation((View) this.findViewById(R.id.editpho),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.edit_username:// 修改用户名按钮
			if (user != null) {
				editUsername();
			} else {
				Toast.makeText(this, "先登录才能修改哦", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.edit_password:// 修改密码按钮
			if (user != null) {
				editPassword();
			} else {
				Toast.makeText(this, "先登录才能修改哦", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.edit_userstring:// 修改个性签名按钮
			if (user != null) {
				editUserstring();
			} else {
				Toast.makeText(this, "先登录才能修改哦", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.useradrmsg:// 修改地址按钮
			if (user != null) {
				edituseradrmsg();
			} else {
				Toast.makeText(this, "先登录才能修改哦", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改用户地址的实现部分
	 */
	private void edituseradrmsg() {
		// The result comes back to onActivityResult under CITY_REQUEST_CODE. Only resultCode 1
		// with a "city" string extra updates the address row.
		Intent in = new Intent(this, CitySelectActivity.class);
		in.putExtra("city", city);
		startActivityForResult(in, CITY_REQUEST_CODE);
	}

	/**
	 * 修改用户签名的实现部分
	 */
	private void editUserstring() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		View alertDialogView = View.inflate(this,
				R.layout.alterdialog_edituserstring, null);

		et_dialog_confirmuserstring = (EditText) alertDialogView.
				findViewById(R.id.neweuserstring_text);
		surebtn = (TextView) alertDialogView.findViewById(R.id.sure_edituserstring);

		// The view is set on the created dialog with zero spacing, instead of through the builder,
		// so the custom layout fills the dialog without default padding.
		final AlertDialog tempDialog = alertDialog.create();

		tempDialog.setView(alertDialogView, 0, 0, 0, 0);
		surebtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The trimmed text is kept final so the update callback can show exactly what was
				// sent; an empty string is also sent.
				final String newuserstring = et_dialog_confirmuserstring.getText().toString()
						.trim();
				if (user != null) {
					// The local user object is changed before the server call. On failure it keeps
					// the new value while the row still shows the old one.
					user.setUserstring(newuserstring);
					// 执行更新操作
					user.update(UserinfoActivity.this,user.getObjectId(),new UpdateListener() {
						@Override
						public void onSuccess() {
							Toast.makeText(UserinfoActivity.this, "个性签名修改成功",
									Toast.LENGTH_SHORT).show();
							// Only on success are the row refreshed and the dialog closed; on
							// failure the dialog stays open so the user can retry.
							userstringmsg.setText(newuserstring);
							tempDialog.dismiss();
						}

						@Override
						public void onFailure(int code, String msg) {
							Toast.makeText(UserinfoActivity.this, "个性签名修改失败" + msg,
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					Toast.makeText(UserinfoActivity.this, "您还没有登录哦，请先登录",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The keyboard request waits until the dialog is showing, because the EditText has no
		// window to receive input before then.
		tempDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(
						et_dialog_confirmuserstring, InputMethodManager.SHOW_IMPLICIT);

			}
		});
		tempDialog.show();

	}

	/**
	 * 修改用户名的实现部分
	 */
	private void editUsername() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		View alertDialogView = View.inflate(this,
				R.layout.alterdialog_editusername, null);

		et_dialog_confirmusername = (EditText) alertDialogView
				.findViewById(R.id.neweusername_text);
		surebtn = (TextView) alertDialogView
				.findViewById(R.id.sure_editusername);

		final AlertDialog tempDialog = alertDialog.create();

		tempDialog.setView(alertDialogView, 0, 0, 0, 0);
		surebtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String newusername = et_dialog_confirmusername.getText().toString()
						.trim();
				// Same flow as the signature dialog: local setter, then remote update keyed by
				// objectId, then refresh and dismiss only on success.
				if (user != null) {
					user.setUsername(newusername);
					// 执行更新操作
					user.update(UserinfoActivity.this,user.getObjectId(),new UpdateListener() {
						@Override
						public void onSuccess() {
							Toast.makeText(UserinfoActivity.this, "用户名修改成功",
									Toast.LENGTH_SHORT).show();
							usernamemsg.setText(newusername);
							tempDialog.dismiss();
						}

						@Override
						public void onFailure(int code, String msg) {
							Toast.makeText(UserinfoActivity.this, "用户名修改失败" + msg,
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					Toast.makeText(UserinfoActivity.this, "您还没有登录哦，请先登录",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		tempDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(et_dialog_confirmusername,
						InputMethodManager.SHOW_IMPLICIT);

			}
		});
		tempDialog.show();

	}

	/**
	 * 修改用户密码的实现部分
	 */
	private void editPassword() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		View alertDialogView = View.inflate(this,
				R.layout.alterdialog_editpassword, null);

		et_dialog_passwordold = (EditText) alertDialogView
				.findViewById(R.id.password_old);
		et_dialog_passwordnew = (EditText) alertDialogView
				.findViewById(R.id.password_new);
		et_dialog_passwordnewtwice = (EditText) alertDialogView
				.findViewById(R.id.password_newtwice);
		surebtn = (TextView) alertDialogView
				.findViewById(R.id.sure_editpassword);

		final AlertDialog tempDialog = alertDialog.create();
		tempDialog.setView(alertDialogView, 0, 0, 0, 0);
		surebtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// All three fields are trimmed, so leading and trailing spaces never reach the
				// server or the match check.
				String  oldpassword=et_dialog_passwordold.getText().toString().trim();
				String  newpassword=et_dialog_passwordnew.getText().toString().trim();
				String  newtwicepassword=et_dialog_passwordnewtwice.getText().toString().trim();
				// The two new entries must match before any network call. For example "abc" and
				// "abc " pass because of the trim, while "abc" and "abd" only show a toast.
				if(newpassword.equals(newtwicepassword)){
					// The change goes through BmobUser.updateCurrentUserPassword with the old and
					// new passwords, not through the local user object; the server result decides
					// success.
					if (user != null) {
						
						// 执行更新操作
						BmobUser.updateCurrentUserPassword(UserinfoActivity.this,oldpassword,newpassword,new UpdateListener() {

							@Override
							public void onSuccess() {
								Toast.makeText(UserinfoActivity.this, "密码修改成功，您可以用新密码进行登录", Toast.LENGTH_SHORT).show();
								tempDialog.dismiss();
							}
							@Override
							public void onFailure(int code, String msg) {
								// The error code is added in parentheses after the message, for
								// example "...: msg(101)".
								Toast.makeText(UserinfoActivity.this, "密码修改失败："+msg+"("+code+")", Toast.LENGTH_SHORT).show();
								
							}
						});
					} else {
						Toast.makeText(UserinfoActivity.this, "您还没有登录哦，请先登录",
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(UserinfoActivity.this, "两次密码输入不相同，请重新确认",
					Toast.LENGTH_SHORT).show();
				}
			}
		});
		tempDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(et_dialog_passwordold,
						InputMethodManager.SHOW_IMPLICIT);

			}
		});
		tempDialog.show();
	}

	/**
	 * 将获得的头像保存在sd卡中，并返回Uri
	 * 
	 * @param bm
	 *            获得的图片的Bitmap对象
	 * @return 存储后的路径的Uri
	 */
	private Uri saveBitmap(Bitmap bm) {
		// Stays null if writing fails, so callers receive null instead of a file Uri.
		Uri uri = null;
		// 新建文件目录
		File tmpDir = new File(Environment.getExternalStorageDirectory()
				+ "/ciyi");
		// mkdir creates only this last level; it relies on the external storage root already
		// existing.
		if (!tmpDir.exists()) {
			tmpDir.mkdir();// 目录不存在的情况下，创建目录。
		}

		// The file name comes from the user's objectId, so every capture, pick or crop overwrites
		// the same file. upload() rebuilds this same path, which is how the two methods share the
		// image. It needs a non-null user.
		File img = new File(tmpDir.getAbsolutePath() + "/" +"avater"+user.getObjectId()+".png");
		try {
			FileOutputStream fos = new FileOutputStream(img);
			// For PNG, a lossless format, Android ignores the quality argument, so 85 has no
			// effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 85, fos);
			// 85是压缩质量
			fos.flush();// 释放缓存
			fos.close();// 关闭流

			// Set only after the stream is flushed and closed, so a returned Uri always points at
			// a fully written file.
			uri = Uri.fromFile(img);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (uri == null) {
			Toast.makeText(this, "头像保存失败，请检查存储卡", Toast.LENGTH_SHORT).show();
		}
		return uri;// 返回img的路径
	}

	/**
	 * Android中将Uri转换为实际的路径,同时将图片保存在sd卡中，返回路径
	 * 
	 * @param uri
	 *            选择或者照相后的图片
	 * @return 存储后的路径的Uri
	 */
	private Uri convertUri(Uri uri) {
		Uri uri1 = null;
		try {
			// A gallery Uri is usually a content Uri, so it is read through the ContentResolver
			// and re-saved as a plain file that the crop activity can open.
			InputStream is = getContentResolver().openInputStream(uri);
			// 将流转换成Bitmap
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();

			// 调用保存Bitmap的方法，将bitmap添加入该文件夹下图片名，添加后缀名
			// 返回值代表已经保存好的Bitmap的Uri值;
			uri1 = saveBitmap(bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		}
		return uri1;
	}

	/**
	 * 将sd卡中的图片进行调用剪裁
	 * 
	 * @param uri
	 *            将要剪裁的图片的Uri
	 */
	private void startImageZoom(Uri uri) {
		// No Uri means the picture could not be saved, so there is nothing to crop.
		if (uri == null) {
			return;
		}

		// Crops to a square: aspect 1:1 and 150x150 output. With return-data true the cropped
		// bitmap comes back in the "data" extra, not as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 剪裁框的宽高比
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);// 输出图片的宽高
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the codes set up at the top: 1 address, 4 camera, 2 gallery, 3 crop. Each
		// image step starts the next one, so the chain is capture or pick, then crop, then upload.
		if (requestCode == CITY_REQUEST_CODE) {
			// The result code 1 and the "city" extra are what CitySelectActivity must return; any
			// other code leaves the address row unchanged.
			if (resultCode == 1) {
				String city = data.getExtras().getString("city");
				useradrmsg.setText(city);
				user.setUseradr(city);
				user.update(this);
			}

		} else if (requestCode == CAMERA_REQUEST_CODE) {// 拍照
			// A null intent, as when the user backs out, ends the chain here. The result code
			// itself is not checked.
			if (data == null) {
				return;
			} else {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The camera's "data" extra is the thumbnail. It is saved to the per-user
					// file, and that file's Uri is what gets cropped.
					Bitmap bm = extras.getParcelable("data");// 获取拍照后的到的Bitmap对象
					Uri uri = saveBitmap(bm);// 得到该图片的Uri
					startImageZoom(uri);
				}
			}
		} else if (requestCode == GALLERY_REQUEST_CODE) {// 本地选取图片
			if (data == null) {
				return;
			} else {
				// Gallery picks are copied to the same per-user file as camera shots, so both
				// paths feed the crop the same kind of file Uri.
				Uri uri = data.getData();
				Uri fileUri = convertUri(uri);
				startImageZoom(fileUri);
			}
		} else if (requestCode == CROP_REQUEST_CODE) {// 剪裁之后的头像
			if (data == null) {
				return;
			} else {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The cropped bitmap is displayed and saved over the earlier pick, so the
					// file that upload() reads is this bitmap.
					Bitmap bm = extras.getParcelable("data");
					ImageView imageView = (ImageView) findViewById(R.id.photoimg);
					imageView.setImageBitmap(bm);
					if (bm != null && saveBitmap(bm) != null) {
						upload();
					}
				}

			}

		}

	}

	/**
	 * 上传图片到服务器
	 */
	private void upload() {
		File tmpDir = new File(Environment.getExternalStorageDirectory()
				+ "/ciyi");
		// Must rebuild exactly the path used by saveBitmap: external storage, "/ciyi", then
		// "avater" plus the objectId plus ".png".
		String picPath =tmpDir.getAbsolutePath() + "/" +"avater"+user.getObjectId()+".png";
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle("上传中...");
		dialog.setIndeterminate(false);
		// The dialog can be closed with back but not by touching outside. Closing it does not stop
		// the upload, whose callbacks still call dismiss.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// On success, the callback stores the returned BmobFile, file name and URL on the user and
		// then pushes them with a second update. The "file uploaded" toast shows as soon as that
		// update is sent, before its own result arrives.
		BmobProFile.getInstance(this).upload(picPath, new UploadListener() {

			@Override
			public void onSuccess(String filename, String url, BmobFile bmobfile) {
				dialog.dismiss();

				user.setIcon(bmobfile);
				user.setFilename(filename);
				user.setFileurl(url);
				user.update(UserinfoActivity.this, new UpdateListener() {

					@Override
					public void onFailure(int arg0, String arg1) {
						Toast.makeText(UserinfoActivity.this, "头像上传失败"+arg1, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess() {
						Toast.makeText(UserinfoActivity.this, "头像上传成功",
								Toast.LENGTH_LONG).show();
					}

				});
				Toast.makeText(getApplicationContext(), "文件上传成功",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProgress(int ratio) {
				// ratio is passed straight to the horizontal bar, which uses its default maximum
				// of 100.
				dialog.setProgress(ratio);
			}

			@Override
			public void onError(int statuscode, String errormsg) {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "文件上传失败"+errormsg,
						Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * 获取之前已经设置过头像的user对象的头像
	 */
	private void loadAvatar() {
		// Looks up this user's own record by objectId to read the stored avatar file name.
		BmobQuery<myuser> query = new BmobQuery<myuser>();
		query.addWhereEqualTo("objectId", user.getObjectId());
		// With a cached result the query reads the cache first and uses the network only if the
		// cache is empty; without one it always goes to the network.
		boolean isCache = query.hasCachedResult(this.getApplicationContext(), myuser.class);
		
		if (isCache) {
			query.setCachePolicy(CachePolicy.CACHE_ELSE_NETWORK);// 此表示优先从缓存中读取数据，只有当缓存中没有数据的时候才会访问网络
		} else {
			query.setCachePolicy(CachePolicy.NETWORK_ONLY);// 此表示不需要从缓存中获取数据，只从网络中获取
		}

		// The avatar is downloaded only if the first matching record has a non-null file name; an
		// empty list, a null list or no file name ends the load quietly.
		query.findObjects(this, new FindListener<myuser>() {
			@Override
			public void onSuccess(List<myuser> object) {
				// 没有设置过头像时不下载
				if (object == null || object.isEmpty() || object.get(0).getFilename() == null) {
					return;
				}
				// The stored file name, not the URL, is the key used for the download.
				String thisfilename = object.get(0).getFilename();
				// 显示本地图片
				BmobProFile.getInstance(UserinfoActivity.this).download(
						thisfilename,new DownloadListener(){
						@Override
						public void onProgress(String localPath, int percent) {
							 }
						@Override
						public void onError(int statuscode, String errormsg) {
							Toast.makeText(getApplicationContext(), "失败"+errormsg, Toast.LENGTH_LONG).show();
						}
						@Override
						public void onSuccess(String fullPath) {
							// The download gives a local path, which is decoded and shown. If
							// decoding fails, decodeFile returns null and the image is cleared.
							Bitmap bit = BitmapFactory.decodeFile(fullPath);
							avatarImg.setImageBitmap(bit);
						}
						});
			}

			// Query errors are ignored, so the default avatar just stays in place.
			@Override
			public void onError(int code, String msg) {

			}
		});
	}

	// Handler机制进行子线程和主线程之间通信
	class MyHandler extends Handler {
		/**
		 * This constructor binds the Handler to the looper of the thread that creates it. Here
		 * that is the UI thread, from onCreate.
		 */
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 接收子线程发来的消息
		@Override
		public void handleMessage(Message msg) {
			// The message content is never read; receiving any message triggers the avatar load.
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			// 加载头像
			loadAvatar();
		}

	}

	/**
	 * The run method does nothing but hand control back to the UI thread through myHandler, which
	 * must be set before this thread starts, as onCreate does.
	 */
	class MyThread implements Runnable {
		public void run() {
			// The "loading" bundle is attached, but handleMessage ignores it.
			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putString("loading", "loading.....");
			msg.setData(b);
			// 向Handler发送消息
			myHandler.sendMessage(msg);
		}
	}

}
