/*
 * Renders one notification history entry as a row with its text and date on a white selector
 * background. setItem stores the entry and calls updateView. updateView sets the text, then parses
 * Data with the shared df pattern and shows it as a localized date, clearing the date when parsing
 * fails.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.obsatix.R;
import it.datamove.obsatix.utils.CellUtils;
import it.datamove.differenziatisdk.models.NotificationHistory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CellNotification extends LinearLayout {

	private static final String TAG = CellNotification.class.getSimpleName();

	Context mContext;
	private NotificationHistory mItem;

	/**
	 * df is static, so one instance serves every row. It expects Data with a literal T between the
	 * date and the time.
	 */
	static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");

	int mLayout;

	private TextView mData;
	private TextView mTesto;

	public CellNotification(Context context, AttributeSet attrs, int layout) {
		super(context, attrs);
		this.mContext = context;

		this.mLayout = layout;
		setupCell();

	}

	private void setupCell() {
		LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(mLayout, this, true);

		//bind views
		mData = findViewById(R.id.data);
		mTesto = findViewById(R.id.testo);

		//SETUP BACKGROUND
		View bg = findViewById(R.id.bg);
		// The selector colour is fixed to white here, while the other cells take their colour as a
		// constructor argument.
		bg.setBackground(CellUtils.makeSelector(getContext(), Color.WHITE, 220));


	}


	public void setItem(NotificationHistory item) {
		mItem = item;

		updateView();
	}

	public void updateView() {

		try {

			mTesto.setText(mItem.Testo);

			// Parsed last, so a Data that fails to parse leaves only the date empty.
			Date d = df.parse(mItem.Data);


			// Only the date part is displayed. The time parsed from Data is dropped.
			mData.setText(DateFormat.getDateInstance().format(d));


		} catch (ParseException e) {
			e.printStackTrace();
			mData.setText("");
		}
	}
}
