/*
 * Shows the items sold in one demo by running a chain of asynchronous content queries: the demo
 * row by id, then its sold-item rows, then the matching products priced for the demo's start time
 * and the profile's company number. Each query's completion in the inner handler starts the next
 * step. Results pass between steps through fields (demo, oldDemo, soldItemsOld, products). When
 * the CPO calculator returns, the reported CPO is saved and synced, the demo report is updated,
 * and the sold-item chain runs again.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.velmelix.adapter.SoldItemsAdapter;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.DemoSoldItemDbSchema;
import com.velmelix.db.ProductDbSchema;
import com.velmelix.db.ProductPricingDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.DemoSoldItem;
import com.velmelix.db.entity.Product;
import com.velmelix.db.entity.Profile;
import com.velmelix.helpers.UpdateReportHelper;
import com.velmelix.model.CpoItem;

import java.util.ArrayList;
import java.util.HashMap;

public class SoldItemsActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Request code for the CPO calculator; onActivityResult acts on this code only.
	 */
	public static final int CPO_CALCULATOR = 42;
	
	public static final String KEY_DEMO_ID = "demo_id";
	
	/**
	 * Query tokens tell onQueryComplete which step of the load chain has finished.
	 */
	private static final int TOKEN_SELECTED_DEMO = 110;
	private static final int TOKEN_SYNC_DEMO = 112;
	private static final int TOKEN_SELECT_PRODUCT = 170;
	private static final int TOKEN_SELECT_SOLD_ITEMS = 190;
	
	private SoldItemsAsyncQueryHandler handler;
	private UpdateReportHelper updateReportHelper;
	
	/**
	 * Read once when the activity is constructed; passed to the report helper on every save.
	 */
	private Profile profile = VectorApplication.getInstance().getProfile();
	private Demo demo = new Demo();
	/**
	 * Snapshot of the demo as last loaded or saved; sync and report updates receive it next to the
	 * current demo.
	 */
	private Demo oldDemo = new Demo();
	
	private SoldItemsAdapter adapter;
	/**
	 * Keyed by product id so several joined rows for one product merge into one Product.
	 */
	private HashMap<String, Product> products = new HashMap<String, Product>();
	/**
	 * Sold items from the latest query in sort order; processProducts walks this list to build the
	 * rows.
	 */
	private ArrayList<DemoSoldItem> soldItemsOld = new ArrayList<DemoSoldItem>();
	private String companyNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sold_items);
		
		//DemoId
		if (getIntent() != null)
		{
			// The extra may be absent, leaving the id null, in which case no query starts below
			// and the list stays empty.
			demo.setId(getIntent().getStringExtra(KEY_DEMO_ID));
		}
		
		companyNumber = VectorApplication.getInstance().getProfile().getCompanyNumber();
		
		setupListView();
		
		updateReportHelper = new UpdateReportHelper(getContentResolver());
		handler = new SoldItemsAsyncQueryHandler(getContentResolver());
		
		if(demo.getId() != null)
		{
			handler.startQuery(TOKEN_SELECTED_DEMO, null, DemoDbSchema.CONTENT_URI, DemoDbSchema.Query.PROJECTION,
					DemoDbSchema.Columns.ID.getName() + "=?", new String[]{demo.getId()}, null);
		}
	}
	
	private void setupListView()
	{
		ListView list = (ListView) findViewById(R.id.items);
		adapter = new SoldItemsAdapter(this);
		View topDivider = getLayoutInflater().inflate(R.layout.list_item_blue_divider, null);
		list.addHeaderView(topDivider);
		list.setAdapter(adapter);
	}
	
	/**
	 * Copies only positive CPO, price and point values, so a later row with zeros never erases
	 * data. Example: the target has price 20 and CPO 0, and the source has price 0 and CPO 5; the
	 * result has price 20 and CPO 5.
	 */
	private void appendDataToProduct(Product targetProduct, Product sourceProdut)
	{
		if(sourceProdut.getCpo() > 0)
		{
			targetProduct.setCpo(sourceProdut.getCpo());
		}
		
		if(sourceProdut.getPrice() > 0)
		{
			targetProduct.setPrice(sourceProdut.getPrice());
		}
		
		if(sourceProdut.getPointValue() > 0)
		{
			targetProduct.setPointValue(sourceProdut.getPointValue());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results without an Intent are ignored, even with RESULT_OK.
		if(data != null)
		{
			switch(requestCode)
			{
				case CPO_CALCULATOR:
					if(resultCode == RESULT_OK)
					{
						// A missing extra reads as 0, which also marks the demo as not a sale.
						int amountValue = data.getIntExtra("amount_result", 0);
						demo.setReportedCPO(amountValue);
						if(amountValue == 0)
						{
							demo.setSale(false);
						}
						
						//saving data to db
						startUpdateWithSync(handler, demo, oldDemo, TOKEN_SYNC_DEMO, DemoDbSchema.CONTENT_URI,
								DemoDbSchema.Columns.ID.getName() + "=?", new String[]{demo.getId()});
						
						//updateReport
						updateReportHelper.updateDemoReport(profile, demo, oldDemo);
						
						//updating items
						oldDemo = (Demo) getSyncHelper().cloneObject(demo);
						
						// Reloads the sold items so the list shows what the calculator saved.
						handler.startQuery(TOKEN_SELECT_SOLD_ITEMS, null, DemoSoldItemDbSchema.CONTENT_URI,
								DemoSoldItemDbSchema.Query.PROJECTION, DemoSoldItemDbSchema.Columns.DEMO_ID+"=?",
								new String[]{demo.getId()}, DemoSoldItemDbSchema.SORT_ORDER);
					}
					
					break;
			}
		}
	}
	@Override
	protected void saveActivityIntent()
	{
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btnBack:
				
				finish();
				
				break;
			case R.id.btnEdit:
				
				// The calculator gets the demo id and the sold_items flag; its result comes back
				// under CPO_CALCULATOR.
				Intent intent = new Intent(this, CpoCalculatorActivity.class);
				intent.putExtra("demo_id", demo.getId());
				intent.putExtra("sold_items", true);
				startActivityForResult(intent, CPO_CALCULATOR);
				
				break;
		}
	}
	
	/**
	 * Clears both the list and soldItemsOld first, so an empty or null cursor leaves an empty list
	 * and starts no product query.
	 */
	private void processSoldItems(Cursor cursor)
	{
		soldItemsOld.clear();
		adapter.clear();
		if(cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			String[] placeholders = new String[cursor.getCount()];
			boolean[] isBonus = new boolean[cursor.getCount()];
			// One argument per sold item plus three trailing ones. Example: three items give
			// "?,?,?" and six arguments, with product ids at 0 to 2, the start time at 3 and 4,
			// and the company number at 5.
			String[] arguments = new String[placeholders.length + 3];
			
			do
			{
				DemoSoldItem soldItem = DemoSoldItem.fromCursor(cursor);
				soldItemsOld.add(soldItem);
				isBonus[cursor.getPosition()] = soldItem.getBonus();
				placeholders[cursor.getPosition()] = "?";
				// Indexing by cursor position works because the loop starts at the first row and
				// advances one row at a time.
				arguments[cursor.getPosition()] = soldItem.getProductId();
			}
			while (cursor.moveToNext());
			
			// The start time fills both date bounds, so only pricing whose effective window
			// contains the demo's start matches.
			arguments[arguments.length - 3] = demo.getStartTime();
			arguments[arguments.length - 2] = demo.getStartTime();
			arguments[arguments.length - 1] = companyNumber;
			
			handler.startQuery(TOKEN_SELECT_PRODUCT, null, ProductDbSchema.FULL_PRODUCT_URI, ProductDbSchema.Query.PROJECTION_FULL,
					Table.PRODUCT.getName() + "." + ProductDbSchema.Columns.ID.getName() + " IN (" + TextUtils.join(",", placeholders) + ") AND " +
					ProductPricingDbSchema.Columns.EFFECTIVE_START_DATE.getName() + "<=? AND " + ProductPricingDbSchema.Columns.EFFECTIVE_END_DATE.getName() + ">=? AND " + 
					ProductDbSchema.Columns.COMPANY_NUMBER.getName() + "=? " , arguments , null);
		}
	}
	
	/**
	 * With an empty or null cursor, products and the list keep what they had; processSoldItems has
	 * already cleared the list.
	 */
	private void processProducts(Cursor cursor)
	{
		if(cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			
			products.clear();
			
			do
			{
				Product product = Product.fromCursor(cursor);
				// The pricing join can return several rows for one product; later rows only fill
				// in positive values.
				if(products.containsKey(product.getId()))
				{
					Product fullProduct = products.get(product.getId());
					appendDataToProduct(fullProduct, product);
				}
				else
				{
					products.put(product.getId(), product);
				}
			}
			while(cursor.moveToNext());
			
			// Sold items whose product has no matching row are skipped, and list order follows
			// soldItemsOld.
			for(DemoSoldItem soldItem : soldItemsOld)
			{
				if(products.containsKey(soldItem.getProductId()))
				{
					CpoItem item = new CpoItem();
					item.setProduct(products.get(soldItem.getProductId()));
					item.setSoldItem(soldItem);
							
					adapter.add(item);
				}
			}
		}
	}
	
	class SoldItemsAsyncQueryHandler extends AsyncQueryHandler
	{

		public SoldItemsAsyncQueryHandler(ContentResolver cr)
		{
			super(cr);
		}
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor)
		{
			switch(token)
			{
				case TOKEN_SELECTED_DEMO:
					
					if(cursor!=null && cursor.getCount()>0)
					{
						cursor.moveToFirst();
						// Replaces the demo object with the row's full data, and the snapshot is
						// cloned from it so the first save compares against the loaded state.
						demo = Demo.fromCursor(cursor);
						oldDemo = (Demo) getSyncHelper().cloneObject(demo);
						handler.startQuery(TOKEN_SELECT_SOLD_ITEMS, null, DemoSoldItemDbSchema.CONTENT_URI,
								DemoSoldItemDbSchema.Query.PROJECTION, DemoSoldItemDbSchema.Columns.DEMO_ID+"=?",
								new String[]{demo.getId()}, DemoSoldItemDbSchema.SORT_ORDER);
					}
					
					break;
				case TOKEN_SELECT_SOLD_ITEMS:
					
					processSoldItems(cursor);
					
					break;
				case TOKEN_SELECT_PRODUCT:
					
					processProducts(cursor);
					
					break;
				default:
					break;
			}
			
			// Every cursor is closed here after its case, so the processing methods must not keep
			// a cursor.
			if(cursor != null)
			{
				cursor.close();
			}
		}
	}
}
