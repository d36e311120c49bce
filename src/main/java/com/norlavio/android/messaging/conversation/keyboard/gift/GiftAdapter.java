/*
 * Feeds the gift grid. Each cell shows a gift's thumbnail, its price with a trailing ".0" dropped,
 * and an icon for the gift's type or, once secret gifts are unlocked, a wand. GiftActivity builds
 * a new adapter on each reload and passes in the already filtered list and the unlock flag. Cells
 * are recycled through a view holder kept in each view's tag, and every branch sets the
 * visibilities it controls, so a reused cell never keeps the state of the gift it showed before.
 */
package com.norlavio.android.messaging.conversation.keyboard.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlavio.android.R;
import com.norlavio.android.models.api.gift.CheersGift;
import com.norlavio.android.models.api.gift.GiftType;
import com.norlavio.android.utils.BitmapCache;

import java.util.List;

public class GiftAdapter extends BaseAdapter
{

	private final String          TAG                = GiftAdapter.class.getName();

	private List<CheersGift>      cheersGiftList;
	private LayoutInflater        layoutInflater     = null;

	private Activity              context;

	private boolean               secretGiftActivated;

	/**
	 * The list is kept by reference, so the adapter shows the same list object the activity built.
	 */
	public GiftAdapter(Activity context, List<CheersGift> cheersGiftList, boolean secretGiftActivated)
	{
		this.context = context;
		this.cheersGiftList = cheersGiftList;
		this.secretGiftActivated = secretGiftActivated;

		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return cheersGiftList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return cheersGiftList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Item ids are positions, so a gift's id changes if the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View        view         = convertView;
		CheersGift cheersGift  = cheersGiftList.get(position);

		final String price = cheersGift.getCurrency().getCurrencyCode() + " " + cheersGift.getPrice();

		GiftViewHolder holder;
		// Only new cells are inflated and given a holder; recycled cells reuse the holder stored
		// in their tag.
		if(convertView == null)
		{
			LayoutInflater inflater = layoutInflater;
			view     = inflater.inflate(R.layout.item_gift_grid, null);

			holder = new GiftViewHolder(view);
			view.setTag(holder);
		}
		else
		{
			holder = (GiftViewHolder) view.getTag();
		}

		// With a thumbnail, BitmapCache receives the activity, the file name, the thumbnail and
		// the target ImageView; without one, a placeholder image is set.
		if(cheersGift.getThumbnail() != null)
		{
			BitmapCache bitmapCache = BitmapCache.getInstance();
			bitmapCache.loadBitmapUnscaled(context, cheersGift.getFileName(), cheersGift.getThumbnail(), holder.imageViewGift);
		}
		else
		{
			holder.imageViewGift.setImageResource(R.drawable.gift_frame_placeholder);
		}

		// Drops a trailing ".0", e.g. "USD 5.0" becomes "USD 5".
		holder.giftPriceButton.setText(price.endsWith(".0") ? price.substring(0, price.length() - 2) : price);

		// GLOBAL hides the type icon and LOCAL shows the globe. Any other type hides the icon.
		if(GiftType.GLOBAL.getName().equals(cheersGift.getGiftType()))
		{
			holder.imageViewGiftType.setVisibility(View.GONE);
		}
		else if(GiftType.LOCAL.getName().equals(cheersGift.getGiftType()))
		{
			holder.imageViewGiftType.setVisibility(View.VISIBLE);
			holder.imageViewGiftType.setImageDrawable(context.getResources().getDrawable(R.drawable.globe));
		}
		else
		{
			holder.imageViewGiftType.setVisibility(View.GONE);
		}

		// Once unlocked, the wand replaces whatever type icon was chosen above. While locked, a
		// secret gift's cell is hidden, although GiftActivity's filtering already leaves such
		// gifts out.
		if(cheersGift.isSecret())
		{
			if(secretGiftActivated)
			{
				holder.giftItemHolder.setVisibility(View.VISIBLE);

				holder.imageViewGiftType.setVisibility(View.VISIBLE);
				holder.imageViewGiftType.setImageDrawable(context.getResources().getDrawable(R.drawable.wand));
			}
			else
			{
				holder.giftItemHolder.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.giftItemHolder.setVisibility(View.VISIBLE);
		}

		return view;
	}

	/**
	 * Built only when a cell is inflated; it sizes the cell to a third of the display width in
	 * pixels.
	 */
	private class GiftViewHolder
	{

		public RelativeLayout giftItemHolder;
		public ImageView      imageViewGift;
		public ImageView      imageViewGiftOverlay;
		public ImageView      imageViewGiftType;
		public Button         giftPriceButton;

		public GiftViewHolder(View base)
		{
			giftItemHolder = (RelativeLayout) base.findViewById(R.id.giftItemHolder);
			imageViewGift = (ImageView) giftItemHolder.findViewById(R.id.imageViewGift);
			imageViewGiftOverlay = (ImageView) giftItemHolder.findViewById(R.id.imageViewGiftOverlay);
			imageViewGiftType = (ImageView) giftItemHolder.findViewById(R.id.imageViewGiftType);
			giftPriceButton = (Button) giftItemHolder.findViewById(R.id.giftPriceButton);

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size      = new Point();

			display.getSize(size);
			int width = size.x;

			giftItemHolder.getLayoutParams().width = width / 3;
		}

	}

}
