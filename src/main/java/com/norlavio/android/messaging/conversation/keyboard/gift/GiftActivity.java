/*
 * Shows a grid of gifts for a chat recipient, lets the user preview one and send it, and can show
 * the sender's wallet balance or a full wallet panel. The recipient's jid and profile name come
 * from the launch intent. Tapping a grid cell copies that gift's id, type, file name, price and
 * category into fields, and sendGift later passes them to the presenter. GiftPresenterImpl does
 * the work and calls back through the GiftView methods here to show progress, the balance or one
 * of several error dialogs. A stored pin setting can send the user through SecurityPinActivity
 * before sending or before opening the wallet, and onActivityResult resumes that action. The grid
 * is rebuilt on the main thread at start, on a local "gift_refresh" broadcast and when secret
 * gifts are unlocked.
 */
package com.norlavio.android.messaging.conversation.keyboard.gift;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.login.SecurityPinActivity;
import com.norlavio.android.models.api.gift.CheersGift;
import com.norlavio.android.models.api.gift.CheersGiftFrame;
import com.norlavio.android.utils.BitmapLoader;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.GiftProvider;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.wallet.WalletFragment;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftActivity extends BaseActivity implements GiftView, AdapterView.OnItemClickListener, View.OnClickListener
{

	private final String                 TAG                             = GiftActivity.class.getName();

	/**
	 * Tapping this label ten times in a row unlocks secret gifts; see onClick.
	 */
	private TextView                     walletBalanceLabel;
	private TextView                     textViewCurrency;
	private TextView                     textViewBalance;

	private GridView                     giftGrid;

	private ImageView                    sendGiftPreview;
	private TextView                     sendGiftConfirmation;
	private Button                       buttonSendGift;
	private Button                       buttonCancel;

	private GiftPresenter                giftPresenter;
	private GiftAdapter                  giftAdapter;

	private RelativeLayout               sendGiftDetails;
	private RelativeLayout               walletFragmentHolder;

	private ProgressDialog               progressDialog;

	private String                       jid;
	private String                       profileName;
	/**
	 * Title captured in onCreate so hideWalletFragment can restore it after loadWalletFragment
	 * sets the wallet title.
	 */
	private CharSequence                 giftTitle;

	private FragmentManager              fragmentManager;
	private FragmentTransaction          fragmentTransaction;

	private List<CheersGift>             cheersGiftList;

	/**
	 * When true, loadGifts keeps secret gifts and the adapter marks them with a wand icon;
	 * onCreate sets it false and only the tenth label tap sets it true, so once set it stays set
	 * for this activity.
	 */
	private boolean                      secretGiftActivated;

	/**
	 * Counts taps on the balance label; onItemClick resets it to zero.
	 */
	private int                          clickCount;

	/**
	 * Details of the gift last tapped in the grid, filled by onItemClick and read by sendGift,
	 * possibly after a round trip through the pin screen.
	 */
	private long                         giftId;
	private String                       giftType;
	private String                       fileName;
	private double                       price;
	private String                       category;

	/**
	 * Request codes that tell onActivityResult which action a confirmed pin should resume.
	 */
	private static final int             REQUEST_CODE_CONFIRM_PIN_TRANSACTION = 8050;
	private static final int             REQUEST_CODE_CONFIRM_PIN_WALLET      = 8051;

	/**
	 * Reloads the grid when a "gift_refresh" local broadcast arrives; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver            giftRefreshReceiver             = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			updateList();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gift, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		int id = item.getItemId();

		if(id == R.id.action_wallet)
		{
			// The wallet menu item toggles, so a second tap hides the wallet panel again.
			if(walletFragmentHolder.getVisibility() == View.VISIBLE)
			{
				hideWalletFragment();
			} else
			{
				boolean isSecurityPinSet = false;
				// The "pin_key" preference names what the pin guards; only "check_wallet" puts the
				// pin screen before the wallet, and a missing value reads as empty and opens the
				// wallet directly.
				String securityPinType   = SharedPreferencesProvider.getInstance().getSharedPreferences().getString("pin_key", "");

				if(!securityPinType.equals("") && securityPinType.equals("check_wallet"))
				{
					isSecurityPinSet = true;
				}

				if(isSecurityPinSet)
				{
					Intent intent = new Intent(this, SecurityPinActivity.class);
					startActivityForResult(intent, REQUEST_CODE_CONFIRM_PIN_WALLET);
				} else
				{
					showWalletFragment();
				}
			}
		} else
		{
			// Home goes through onBackPressed so an open wallet panel is closed instead of leaving
			// the screen; the item is then also passed to the base class.
			if(id == android.R.id.home)
			{
				onBackPressed();
			}
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed()
	{
		// Back closes the wallet panel first and leaves the activity only when the panel is
		// already hidden.
		if(walletFragmentHolder.getVisibility() == View.VISIBLE)
		{
			hideWalletFragment();
		} else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Selecting a gift resets the secret-unlock count, so the ten label taps must come with no
		// gift tap between them.
		clickCount = 0;

		CheersGift cheersGift = (CheersGift) giftGrid.getAdapter().getItem(position);
		giftId = cheersGift.getGiftId();
		giftType = cheersGift.getGiftType();
		fileName = cheersGift.getFileName();
		price = cheersGift.getPrice();
		category = cheersGift.getCheersGiftCategory().getCategoryName();

		showGiftDetails(cheersGift);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The two request codes differ, so at most one of these checks holds; a pin screen that
		// returns anything other than RESULT_OK resumes nothing.
		boolean isSuccess = resultCode == RESULT_OK && requestCode == REQUEST_CODE_CONFIRM_PIN_TRANSACTION;

		if(isSuccess)
		{
			sendGift();
		}

		isSuccess = resultCode == RESULT_OK && requestCode == REQUEST_CODE_CONFIRM_PIN_WALLET;

		if(isSuccess)
		{
			showWalletFragment();
		}
	}

	private void sendGift()
	{
		// Logs a "SendGift" analytics event whose keys are localized labels for the price, gift
		// file name and category, then hands the send itself to the presenter with the recipient
		// taken from the intent.
		HashMap<String, String> flurryParam = new HashMap<>();
		flurryParam.put(this.getString(R.string.label_amount), String.valueOf(price));
		flurryParam.put(this.getString(R.string.label_gift_name), fileName);
		flurryParam.put(this.getString(R.string.label_gift_category), category);

		FlurryAgent.logEvent("SendGift", flurryParam);
		giftPresenter.sendGift(this, jid, profileName, giftId, giftType, price);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.walletBalanceLabel:
				clickCount++;
				// The test is == rather than >=, so taps after the tenth do nothing until
				// onItemClick resets the count and ten more taps arrive.
				if(clickCount == 10)
				{
					showMessage("Secret gifts activated");
					secretGiftActivated = true;

					loadGifts(GiftActivity.this);
				}
				break;
			case R.id.buttonSendGift:
				// Only the "check_transaction" pin setting asks for the pin before sending; on
				// RESULT_OK onActivityResult calls sendGift.
				final String securityPinType = SharedPreferencesProvider.getInstance().getSharedPreferences().getString("pin_key", "");
				if(securityPinType.equals("check_transaction"))
				{
					Intent intent = new Intent(this, SecurityPinActivity.class);
					startActivityForResult(intent, REQUEST_CODE_CONFIRM_PIN_TRANSACTION);
					// Passing 0 for both animations opens the pin screen with no transition.
					overridePendingTransition(0, 0);
				} else
				{
					sendGift();
				}
				break;
			case R.id.buttonCancel:
				hideGiftDetails();
				break;
			default:
				break;
		}

	}

	@Override
	public void showWalletLoading()
	{
		// The currency is blanked while the balance field shows the loading text.
		textViewCurrency.setText("");
		textViewBalance.setText(getResources().getString(R.string.message_wallet_loading));
	}

	@Override
	public void showWalletDetails(String currencyCode, String amount)
	{
		textViewCurrency.setText(currencyCode);
		textViewBalance.setText(amount);
	}

	@Override
	public void showWalletStatusError()
	{
		String errorMessage = getResources().getString(R.string.message_send_gift_not_allowed_wallet_status);

		// Any exception while building or showing the dialog is caught and ignored, leaving the
		// screen as it was; the other prompts below use the same pattern.
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setIcon(R.drawable.ic_action_error);
			builder.setMessage(errorMessage);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			builder.create().show();
		} catch(Exception e)
		{

		}
	}

	@Override
	public void showWalletLoadFailed()
	{
		// The balance field keeps the failure text behind the dialog.
		textViewCurrency.setText("");
		textViewBalance.setText(getResources().getString(R.string.message_wallet_loading_failed));

		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setIcon(R.drawable.ic_action_error);
			builder.setMessage(R.string.generic_error_message);
			// Unlike the other error dialogs, pressing OK here finishes the whole gift screen.
			builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});
			builder.create().show();
		} catch(Exception e)
		{

		}
	}

	@Override
	public void showGiftDetails(CheersGift cheersGift)
	{
		// This local price is the display string and hides the price field set by onItemClick.
		String           price = cheersGift.getCurrency().getCurrencyCode() + " " + cheersGift.getPrice();

		AnimationDrawable animationDrawable = new AnimationDrawable();
		animationDrawable = addFrames(animationDrawable, cheersGift.getFrames(), cheersGift.getDuration());

		// Loops the preview for as long as it is shown.
		animationDrawable.setOneShot(false);

		sendGiftPreview.setImageDrawable(animationDrawable);
		// start runs in a later main-thread pass, after the drawable has been set on the view.
		sendGiftPreview.post(new Runnable()
		{
			@Override
			public void run()
			{
				AnimationDrawable frameAnimation = (AnimationDrawable) sendGiftPreview.getDrawable();
				frameAnimation.start();
			}
		});

		// The grid stays disabled while the confirmation panel is shown; hideGiftDetails enables
		// it again.
		giftGrid.setEnabled(false);

		String confirmationMessage = getString(R.string.message_send_gift_confirmation);
		// The template's "message_recipient" and "gift_amount" tokens are swapped for the
		// recipient's name and the price; replaceAll reads its first argument as a regular
		// expression.
		confirmationMessage = confirmationMessage.replaceAll("message_recipient", StringHelper.convertToUTF8(profileName));
		// Drops a trailing ".0" of "<code> <price>", e.g. "USD 5.0" becomes "USD
		// 5".
		confirmationMessage = confirmationMessage.replaceAll("gift_amount", price.endsWith(".0") ? price.substring(0, price.length() - 2) : price);

		sendGiftConfirmation.setText(confirmationMessage);

		sendGiftDetails.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideGiftDetails()
	{
		giftGrid.setEnabled(true);
		sendGiftDetails.setVisibility(View.GONE);
	}

	@Override
	public void showError()
	{

	}

	@Override
	public void showProgress()
	{
		// The guard keeps repeated calls from showing the dialog twice; hideProgress only hides it
		// and onDestroy dismisses it.
		if(!progressDialog.isShowing())
		{
			progressDialog.show();
		}
	}

	@Override
	public void hideProgress()
	{
		if(progressDialog.isShowing())
		{
			progressDialog.hide();
		}
	}

	@Override
	public void showMessage(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void backToParent()
	{
		finish();
	}

	@Override
	public void updateList()
	{
		// Posted to the main looper so a refresh can be requested from any thread; loadGifts then
		// posts once more before it rebuilds the grid.
		Handler mainHandler = new Handler(Looper.getMainLooper());

		final Activity activity = this;
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				loadGifts(activity);
			}
		});
	}

	@Override
	public void showInsufficientBalancePrompt()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.wallet_insufficient_balance_title);
			builder.setIcon(R.drawable.ic_action_error);
			builder.setMessage(R.string.wallet_insufficient_balance);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			builder.create().show();
		} catch(Exception e)
		{

		}
	}

	@Override
	public void showInvalidUserPrompt()
	{
		String message = getResources().getString(R.string.message_send_gift_not_allowed_wallet);
		// Puts the recipient's name into the template the same way as the send confirmation.
		message = message.replaceAll("message_recipient", StringHelper.convertToUTF8(profileName));

		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setIcon(R.drawable.ic_action_error);
			builder.setMessage(message);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			builder.create().show();
		} catch(Exception e)
		{

		}
	}

	@Override
	public void showTransactionNotAllowed()
	{
		String message = getResources().getString(R.string.message_send_gift_transaction_not_allowed);
		message = message.replaceAll("message_recipient", StringHelper.convertToUTF8(profileName));

		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setIcon(R.drawable.ic_action_error);
			builder.setMessage(message);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			builder.create().show();
		} catch(Exception e)
		{

		}
	}

	@Override
	public void showSendGiftFailed()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setIcon(R.drawable.ic_action_error);
			builder.setMessage(R.string.generic_error_message);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			builder.create().show();
		} catch(Exception e)
		{

		}
	}

	@Override
	public void showWalletFragment()
	{
		// Each show commits a fresh WalletFragment into the holder before making it visible.
		loadWalletFragment();
		walletFragmentHolder.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideWalletFragment()
	{
		walletFragmentHolder.setVisibility(View.GONE);
		// Restores the title that loadWalletFragment replaced.
		setTitle(giftTitle);
	}

	@Override
	public void showDailyLimitExceeded()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setIcon(R.drawable.ic_action_error);
			builder.setMessage(R.string.message_sending_failed_daily_limit_exceeded);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			builder.create().show();
		} catch(Exception e)
		{

		}
	}

	@Override
	public void showSenderWalletBlocked()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setIcon(R.drawable.ic_action_error);
			builder.setMessage(R.string.message_sending_failed_sender_wallet_blocked);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			builder.create().show();
		} catch(Exception e)
		{

		}
	}

	@Override
	public void showReceiverWalletBlocked()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setIcon(R.drawable.ic_action_error);
			builder.setMessage(R.string.message_sending_failed_receiver_wallet_blocked);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			builder.create().show();
		} catch(Exception e)
		{

		}
	}

	@Override
	public void showWalletNotBalanced()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setIcon(R.drawable.ic_action_error);
			builder.setMessage(R.string.message_sending_failed_wallet_not_balanced);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			builder.create().show();
		} catch(Exception e)
		{

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift);
		// Saved before any wallet display changes the title.
		giftTitle = getTitle();

		fragmentManager = getSupportFragmentManager();

		giftPresenter = new GiftPresenterImpl(this);

		// Broadcast registration
		LocalBroadcastManager.getInstance(this).registerReceiver(giftRefreshReceiver, new IntentFilter("gift_refresh"));

		secretGiftActivated = false;
		clickCount = 0;

		// Without extras, jid and profileName stay null and are passed on as null.
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			jid = extras.getString("jid");
			profileName = extras.getString("profileName");
		}

		walletFragmentHolder = (RelativeLayout) findViewById(R.id.walletFragmentHolder);

		walletBalanceLabel = (TextView) findViewById(R.id.walletBalanceLabel);
		textViewCurrency = (TextView) findViewById(R.id.textViewCurrency);
		textViewBalance = (TextView) findViewById(R.id.textViewBalance);

		giftGrid = (GridView) findViewById(R.id.giftGrid);
		giftGrid.setEnabled(true);

		// loadGifts only posts its work, so the grid fills after onCreate returns, from the gifts
		// GiftProvider holds at that moment; checkGifts runs separately with the application
		// context.
		loadGifts(GiftActivity.this);
		giftPresenter.checkGifts(getApplicationContext());

		sendGiftDetails = (RelativeLayout) findViewById(R.id.sendGiftDetails);
		sendGiftPreview = (ImageView) findViewById(R.id.sendGiftPreview);
		sendGiftConfirmation = (TextView) findViewById(R.id.sendGiftConfirmation);
		buttonSendGift = (Button) findViewById(R.id.buttonSendGift);
		buttonCancel = (Button) findViewById(R.id.buttonCancel);

		// One non-cancelable dialog reused for every send, shown and hidden through showProgress
		// and hideProgress.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading_sending_gift));
		progressDialog.setCancelable(false);

		giftGrid.setOnItemClickListener(this);
		walletBalanceLabel.setOnClickListener(this);
		buttonSendGift.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);

		// The balance field shows the loading text until showWalletDetails or showWalletLoadFailed
		// replaces it.
		showWalletLoading();
		giftPresenter.loadWalletDetails();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// The analytics session spans the time the screen is started and ends in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onDestroy()
	{
		super.onDestroy();

		// Un-registering broadcast receiver
		LocalBroadcastManager.getInstance(this).unregisterReceiver(giftRefreshReceiver);

		// Dismissed here because hideProgress only hides the dialog.
		progressDialog.dismiss();
	}

	/**
	 * Adds one frame per image to the given drawable and returns the same drawable. duration is
	 * the whole animation length in seconds, split evenly, so 2.0 s over 4 frames gives 2000 / 4 =
	 * 500 ms per frame.
	 */
	@SuppressWarnings("deprecation")
	private AnimationDrawable addFrames(AnimationDrawable animationDrawable, List<CheersGiftFrame> frames, double duration)
	{
		int frameCount = frames.size();

		// Setting frame duration
		if(frameCount > 0)
		{
			// With no frames the drawable comes back unchanged, so the division never sees a zero
			// count.
			Double doubleDuration = (duration * 1000) / frameCount;
			int frameDuration = doubleDuration.intValue();

			// Truncation can yield 0; for example, 0.002 s over 4 frames is 0.5 ms, which becomes
			// 0, so 300 ms is used instead.
			if(frameDuration == 0)
			{
				int defaultDurationInMs = 300;
				frameDuration = defaultDurationInMs;
			}

			for(CheersGiftFrame frame : frames)
			{
				// A frame whose image load throws NullPointerException is left out, so the
				// animation can have fewer frames than the list, each still timed by the full
				// count.
				try
				{
					Bitmap   image    = BitmapLoader.getImage(getApplicationContext(), frame.getImageBuffer());
					Drawable drawable = new BitmapDrawable(getResources(), image);

					animationDrawable.addFrame(drawable, frameDuration);
				} catch(NullPointerException e)
				{
				}
			}
		}

		return animationDrawable;
	}

	private void loadGifts(final Activity context)
	{
		// The work is posted to the main looper because it replaces the grid's adapter.
		Handler mainHandler = new Handler(Looper.getMainLooper());

		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				List<CheersGift> cheersTempGiftList = new ArrayList<>();

				cheersGiftList = new ArrayList<>();

				// Two filters apply: secret gifts pass only after the unlock, and gifts flagged
				// do-not-touch never reach the grid.
				if(secretGiftActivated)
				{
					cheersTempGiftList = GiftProvider.getInstance().getCheersGiftList();
				} else
				{
					List<CheersGift> cheersMixGiftList = GiftProvider.getInstance().getCheersGiftList();

					for(CheersGift tempCheersGift : cheersMixGiftList)
					{
						if(!tempCheersGift.isSecret())
						{
							cheersTempGiftList.add(tempCheersGift);
						}
					}
				}

				for(CheersGift tempCheersGift : cheersTempGiftList)

				{
					if(!tempCheersGift.isDoNotTouch())
					{
						cheersGiftList.add(tempCheersGift);
					}
				}

				// A new adapter is built on each reload and carries the unlock flag so it can mark
				// secret gifts.
				giftAdapter = new GiftAdapter(context, cheersGiftList, secretGiftActivated);
				giftGrid.setAdapter(giftAdapter);

			}
		});
	}

	private void loadWalletFragment()
	{
		// Starts a fresh transaction on each call; the "from_gifts" argument tells the fragment it
		// was opened from this screen.
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		Bundle args = new Bundle();
		args.putBoolean("from_gifts", true);

		WalletFragment walletFragment = WalletFragment.newInstance();
		walletFragment.setArguments(args);

		fragmentTransaction.replace(R.id.walletFragmentHolder, walletFragment);
		fragmentTransaction.commit();

		setTitle(getString(R.string.menu_wallet));
	}

}
