/*
 * Displays one RifiutoContenitore as a text-only row. setupCell inflates the given layout, hides
 * its image view and sets the selector background. updateView writes the item's capitalized
 * description.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.obsatix.R;
import it.datamove.obsatix.realmobjects.RifiutoContenitore;
import it.datamove.obsatix.utils.CellUtils;
import it.pelnorel.strings.StringUtils;

public class CellRifiutoContenitore extends LinearLayout {

	private static final String TAG = CellRifiutoContenitore.class.getSimpleName();

	Context mContext;
	private RifiutoContenitore mItem;

	/**
	 * The constructor argument replaces this value before setupCell inflates the layout, so this
	 * initial value never reaches inflate.
	 */
	int mLayout = R.layout.cell_rifiuto;

	private TextView mDescrizione;

	private final int mColor;

	public CellRifiutoContenitore(Context context, AttributeSet attrs, int layout, int color) {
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
		View image = findViewById(R.id.image);
		// The layout must include an image view, because it is hidden here without a null check.
		// No code in this class shows it again.
		image.setVisibility(GONE);
		mDescrizione = findViewById(R.id.descrizione);

		View bg = findViewById(R.id.bg);
		bg.setBackground(CellUtils.makeSelector(getContext(), mColor, 220));


	}


	public void setItem(RifiutoContenitore item) {
		mItem = item;
		updateView();
	}

	public void updateView() {
		// updateView needs setItem to have stored a non-null item first.
		mDescrizione.setText(StringUtils.capitalize(mItem.getDescrizione()));
	}
}
