/*
 * A panel of demo statistics: counts for scheduled, done, sales, order total and leads, plus
 * derived percentages and averages. setData stores all the fields and fills every label, computing
 * the ratios itself with integer division. Each single-field setter updates only its own count
 * label, so calculateRation must be called after the setters to refresh the derived labels.
 */
package com.velmelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.utils.UIUtils;

import java.util.Locale;

public class DemoStatsView extends LinearLayout {

	private Context context;

	private LayoutInflater layoutInflater;
	private View contentView;

	private TextView schedCount;
	private TextView doneCount;
	private TextView salesCount;
	private TextView cpoOrder;
	private TextView leadsCount;
	private TextView donePercent;
	private TextView salesPercent;
	private TextView cpoAverageOrder;
	private TextView cpoAverageLeadsPerDemo;

	/**
	 * Cached inputs for calculateRation; sales and cpo are floats so setSales and setCpo can take
	 * fractional values.
	 */
	private int sched = 0;
	private int done = 0;
	private float sales = 0;
	private float cpo = 0.0f;
	private int leads = 0;

	public DemoStatsView (Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = layoutInflater.inflate(R.layout.demo_stats_layout, this);
		schedCount = (TextView)contentView.findViewById(R.id.schedCount);
		doneCount = (TextView)contentView.findViewById(R.id.doneCount);
		salesCount = (TextView)contentView.findViewById(R.id.salesCount);
		cpoOrder = (TextView)contentView.findViewById(R.id.cpoOrder);
		leadsCount = (TextView)contentView.findViewById(R.id.leadsCount);
		donePercent = (TextView)contentView.findViewById(R.id.donePercent);
		salesPercent = (TextView)contentView.findViewById(R.id.salesPercent);
		cpoAverageOrder = (TextView)contentView.findViewById(R.id.cpoAverageOrder);
		cpoAverageLeadsPerDemo = (TextView)contentView.findViewById(R.id.cpoAverageLeadsPerDemo);
	}

	/**
	 * The int sales parameter shadows the float field, so the ratios here use integer division and
	 * truncate: done 7 of sched 9 gives 700 / 9 = 77%. A zero divisor skips its label, leaving
	 * whatever text it had.
	 */
	public void setData(int sched, int done, int sales, int cpo, int leads) {
		this.sched = sched;
		this.done = done;
		this.sales = sales;
		this.cpo = cpo;
		this.leads = leads;

		schedCount.setText(String.valueOf(sched));
		doneCount.setText(String.valueOf(done));
		salesCount.setText(String.valueOf(sales));
		// Locale.US with %,d groups thousands, so 12345 shows as $12,345.
		cpoOrder.setText(String.format(Locale.US, "$%,d", cpo));

		leadsCount.setText(String.format(Locale.US, "%,d", leads));
		if (sched != 0) {
			donePercent.setText(String.valueOf(done * 100 / sched) + "%");
		}
		if (done != 0) {
			salesPercent.setText(String.valueOf(sales * 100 / done) + "%");
		}
		if (sales != 0) {
			cpoAverageOrder.setText(String.format(Locale.US, "$%,d", cpo / sales));
			// Leads per sale to one decimal: 15 leads over 4 sales is 3.75, shown as 3.8.
			cpoAverageLeadsPerDemo.setText(String.format(Locale.US, "%.01f", sales != 0 ? (double)leads / (double)sales : 0.0));
		}
	}

	/**
	 * Recomputes all four derived labels from the cached fields through UIUtils.divWithRoundUp and
	 * sets every label on each call. Unlike setData, it divides leads by done rather than by
	 * sales.
	 */
	public void calculateRation() {
		int donePercentVal = (int)UIUtils.divWithRoundUp(done*100, sched);
		// Sales are scaled to a percentage before the cast, so 2.5 sales gives 250.
		int salesPercentVal = (int) UIUtils.divWithRoundUp((int) (sales * 100.0f), done);
		int cpoAverageOrderVal = (int) UIUtils.divWithRoundUp((int) cpo, (int) sales);
		double cpoAverageLeadsPerDemoVal = done != 0 ? (double) leads / (double) done : 0.0;

		donePercent.setText(String.valueOf(donePercentVal) + "%");
		salesPercent.setText(String.valueOf(salesPercentVal) + "%");
		cpoAverageOrder.setText(String.format(Locale.US, "$%,d", cpoAverageOrderVal));
		cpoAverageLeadsPerDemo.setText(String.format(Locale.US, "%.01f", cpoAverageLeadsPerDemoVal));
	}

	public int getSched() {
		return sched;
	}

	public void setSched(int sched) {
		this.sched = sched;
		schedCount.setText(String.valueOf(sched));
	}

	public int getDone() {
		return done;
	}

	public void setDone(int done) {
		this.done = done;
		doneCount.setText(String.valueOf(done));
	}

	public float getSales() {
		return sales;
	}

	public void setSales(float sales) {
		this.sales = sales;
		// Float text, so 3 sales shows as 3.0.
		salesCount.setText(String.valueOf(sales));
	}

	public float getCpo() {
		return cpo;
	}

	public void setCpo(float cpo) {
		this.cpo = cpo;
		// The float is truncated to whole dollars before formatting.
		cpoOrder.setText(String.format(Locale.US, "$%,d", (int) cpo));
	}

	public int getLeads() {
		return leads;
	}

	public void setLeads(int leads) {
		this.leads = leads;
		leadsCount.setText(String.format(Locale.US, "%,d", leads));
	}
}
