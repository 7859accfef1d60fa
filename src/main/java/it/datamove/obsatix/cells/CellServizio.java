/*
 * Shows one Servizio as a text-only row. The constructor inflates the layout, hides its image and
 * applies a selector background built from the given colour. setItem stores the service, and
 * updateView writes its capitalized Descrizione.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.obsatix.R;
import it.datamove.obsatix.utils.CellUtils;
import it.datamove.differenziatisdk.models.Servizio;
import it.pelnorel.strings.StringUtils;

public class CellServizio extends LinearLayout {

	private static final String TAG = CellServizio.class.getSimpleName();

	Context mContext;
	private Servizio mItem;

	int mLayout;

	private TextView mDescrizione;

	private final int mColor;

	public CellServizio(Context context, AttributeSet attrs, int layout, int color) {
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
		// The image is hidden at setup and never made visible again, so only the description
		// shows.
		image.setVisibility(GONE);
		mDescrizione = findViewById(R.id.descrizione);

		View bg = findViewById(R.id.bg);
		bg.setBackground(CellUtils.makeSelector(getContext(), mColor, 220));


	}


	public void setItem(Servizio item) {
		mItem = item;
		updateView();
	}

	public void updateView() {
		// updateView reads the public Descrizione field directly, so mItem must be set first.
		mDescrizione.setText(StringUtils.capitalize(mItem.Descrizione));
	}
}
