/*
 * Preference whose row comes from the item_perference layout instead of the default row view, with
 * a button inside that forwards clicks to a listener supplied from outside. The listener is read
 * when the row view is created, so setmAddAccountListener has to be called before the preference
 * is first displayed; setting it later does not reach a row that already exists.
 */
package cn.ixdetix.angelapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

public class PreferenceView extends Preference {

	private Button mAddAccount;
	
	String pTitle = null;
	String tipstring = null;

	private Context mContext;

	public PreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PreferenceView);
		ta.recycle();
	}

	/**
	 * Unlike the two-argument constructor, this one reads no styled attributes.
	 */
	public PreferenceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewGroup = inflater.inflate(R.layout.item_perference, null);

		RelativeLayout mFrame = (RelativeLayout) viewGroup.findViewById(R.id.frame);

		mAddAccount = (Button) viewGroup.findViewById(R.id.add_account);
		mAddAccount.setOnClickListener(mAddAccountListener);

		return viewGroup;
	}
	
	private View.OnClickListener mAddAccountListener;
	
    public void setmAddAccountListener(View.OnClickListener mOkListener) {
    	this.mAddAccountListener = mOkListener;
    }
}
