/*
 * Displays one RifiutoArea as a row whose text is the item's capitalized description. Construction
 * inflates the given layout and sets the selector background. setItem then stores the item and
 * renders it through updateView.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.obsatix.R;
import it.datamove.obsatix.realmobjects.RifiutoArea;
import it.datamove.obsatix.utils.CellUtils;
import it.pelnorel.strings.StringUtils;

public class CellRifiutoArea extends LinearLayout {

	private static final String TAG = CellRifiutoArea.class.getSimpleName();

	Context mContext;
	private RifiutoArea mItem;

	/**
	 * The constructor replaces this initial value before setupCell runs, so the layout inflated is
	 * always the constructor's argument.
	 */
	int mLayout = R.layout.cell_rifiuto;

	private TextView mDescrizione;

	private final int mColor;

	public CellRifiutoArea(Context context, AttributeSet attrs, int layout, int color) {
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
		mDescrizione = findViewById(R.id.descrizione);

		View bg = findViewById(R.id.bg);
		bg.setBackground(CellUtils.makeSelector(getContext(), mColor, 220));


	}


	public void setItem(RifiutoArea item) {
		mItem = item;

		updateView();
	}

	public void updateView() {

        // updateView needs a non-null item. Calling it before setItem would dereference a null
        // mItem.
        mDescrizione.setText(StringUtils.capitalize(mItem.getDescrizione()));
	}
}
