/*
 * Renders one RifiutoConferimentoFiltrato as a row with two description-and-icon pairs. One pair
 * comes from getDescrizioneRifiuto and getUrlIconaRifiuto, the other from
 * getDescrizioneConferimento and getUrlIcona. setupCell binds the two text views and the two image
 * views and sets the selector background. updateView handles each icon separately with the same
 * rule: a non-empty URL is loaded with Glide, otherwise the image is hidden.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import it.datamove.obsatix.R;
import it.datamove.obsatix.utils.CellUtils;
import it.datamove.differenziatisdk.models.RifiutoConferimentoFiltrato;
import it.pelnorel.strings.StringUtils;

public class CellRifiutoConferimentoFiltrato extends LinearLayout {

	private static final String TAG = CellRifiutoConferimentoFiltrato.class.getSimpleName();

	Context mContext;
	private RifiutoConferimentoFiltrato mItem;

	int mLayout;

	private TextView mDescrizioneRifiuto;
	private ImageView mImageRifiuto;

	private TextView mDescrizioneConferimento;
	private ImageView mImageConferimento;

	private int mColor;

	public CellRifiutoConferimentoFiltrato(Context context, AttributeSet attrs, int layout, int color) {
		super(context, attrs);
		this.mContext = context;

		this.mLayout = layout;
		this.mColor = color;
		setupCell();

	}

	private void setupCell() {
		LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(mLayout, this, true);

		//bind views
		mDescrizioneRifiuto = findViewById(R.id.descrizione_rifiuto);
		mDescrizioneConferimento = findViewById(R.id.descrizione_conferimento);

		mImageConferimento = findViewById(R.id.image_conferimento);
		mImageRifiuto = findViewById(R.id.image_rifiuto);

		View bg = findViewById(R.id.bg);
		bg.setBackground(CellUtils.makeSelector(getContext(), mColor, 220));

	}


	public void setItem(RifiutoConferimentoFiltrato item) {
		mItem = item;

		updateView();
	}

	public void updateView() {


		mDescrizioneRifiuto.setText(StringUtils.capitalize(mItem.getDescrizioneRifiuto()));
		mDescrizioneConferimento.setText(StringUtils.capitalize(mItem.getDescrizioneConferimento()));

		// The two icons are decided independently, so a row can show either icon, both or neither.
		// For example, a non-empty getUrlIconaRifiuto with an empty getUrlIcona shows
		// mImageRifiuto and hides mImageConferimento.
		if (TextUtils.isEmpty(mItem.getUrlIconaRifiuto())) {

			mImageRifiuto.setVisibility(GONE);

		} else {

			Glide.with(getContext())
					.load(mItem.getUrlIconaRifiuto())
					.centerInside()
					.placeholder(R.drawable.ic_soraris_logo)
					.into(mImageRifiuto);

			// Visibility is restored each time, because a reused row may have hidden this view for
			// an earlier item.
			mImageRifiuto.setVisibility(VISIBLE);
		}


		// getUrlIcona, the getter without a suffix, supplies the URL for mImageConferimento.
		if (TextUtils.isEmpty(mItem.getUrlIcona())) {

			mImageConferimento.setVisibility(GONE);

		} else {

			Glide.with(getContext())
					.load(mItem.getUrlIcona())
					.centerInside()
					.placeholder(R.drawable.ic_soraris_logo)
					.into(mImageConferimento);

			// Each visible image shows the logo placeholder until its own download completes.
			mImageConferimento.setVisibility(VISIBLE);
		}


	}
}
