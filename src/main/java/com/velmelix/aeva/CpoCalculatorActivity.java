/*
 * Lets the user build the list of products sold in a demo, each one paid or taken free against
 * bonus points, and returns the resulting CPO total to the calling screen. When a demo id is
 * passed in, loading runs as a chain of queries on one async handler: the demo row (token 110),
 * then its saved sold items (190), then their products (170 with the get-products cookie). Adding
 * a product reuses token 170 with the add-product cookie. The adapter calls back after every
 * change so the total label is recomputed. Done checks the bonus balance, rewrites the demo's
 * stored items and finishes.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmelix.adapter.CpoCalculatorAdapter;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.DemoSoldItemDbSchema;
import com.velmelix.db.ProductDbSchema;
import com.velmelix.db.ProductPricingDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.DemoSoldItem;
import com.velmelix.db.entity.Product;
import com.velmelix.model.CpoItem;
import com.velmelix.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CpoCalculatorActivity extends BaseActivity implements View.OnClickListener,
        CpoCalculatorAdapter.DataSetChangedListener {
    public static final String KEY_AMOUNT_RESULT = "amount_result";

    public static final String KEY_SOLD_ITEMS = "sold_items";
    public static final String KEY_DEMO_ID = "demo_id";
    public static final String COOKIE_ADD_PRODUCT = "add_product";
    public static final String COOKIE_GET_PRODUCTS = "get_products";

    /**
     * Request code for the product live search, matched again in onActivityResult.
     */
    private static final int GET_PRODUCT_ID = 42;

    private EditText productNumber;
    private EditText quantity;
    private CheckBox free;

    private ImageView done;
    private TextView cpo;
    private CpoCalculatorAdapter adapter;

    /**
     * Last total computed by calculateCpo; it is sent back to the caller under KEY_AMOUNT_RESULT.
     */
    private int cpoValue = 0;

    /**
     * Holds only the id from the intent until query 110 returns and replaces it with the full row,
     * whose start time the product queries need.
     */
    private Demo demo = new Demo();

    private CpoAsyncQueryHandler handler;

    /**
     * Sold items read from the database, kept until their products arrive so processProducts can
     * pair each item with its product.
     */
    private ArrayList<DemoSoldItem> soldItemsOld = new ArrayList<DemoSoldItem>();

    private String companyNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpo_calculator);

        if (getIntent() != null) {
            demo.setId(getIntent().getStringExtra(KEY_DEMO_ID));
            if (getIntent().getBooleanExtra(KEY_SOLD_ITEMS, false)) {
                ((TextView) findViewById(R.id.actionBarTitle)).setText(R.string.title_activity_sold_items);
            }
        }

        handler = new CpoAsyncQueryHandler(getContentResolver());

        // Without an id no loading chain starts and the list stays empty.
        if (demo.getId() != null) {
            handler.startQuery(110, null, DemoDbSchema.CONTENT_URI, DemoDbSchema.Query.PROJECTION,
                    DemoDbSchema.Columns.ID.getName() + "=?", new String[]{demo.getId()}, null);
        }

        companyNumber = VectorApplication.getInstance().getProfile().getCompanyNumber();

        done = (ImageView) findViewById(R.id.done);

        productNumber = (EditText) findViewById(R.id.productNumber);
        // A click on the number field opens the product live search (see onClick).
        productNumber.setOnClickListener(this);

        quantity = (EditText) findViewById(R.id.quantity);
        free = (CheckBox) findViewById(R.id.free);
        cpo = (TextView) findViewById(R.id.cpo);

        setupListView();
    }

    private void setupListView() {
        ListView list = (ListView) findViewById(R.id.items);
        adapter = new CpoCalculatorAdapter(this);
        adapter.setOnDataSetChangedListener(this);
        View v = getLayoutInflater().inflate(R.layout.list_item_blue_divider, null);

        v.setPadding(getResources().getDimensionPixelSize(R.dimen.list_item_tpo_divider_padding_left), 0, 0, 0);
        list.addHeaderView(v);
        list.setAdapter(adapter);

    }

    /**
     * Replaces the demo's stored items: one delete for every row with this demo id, then one
     * insert per adapter item. The handler runs these requests in call order, so the delete runs
     * before the inserts. No completion callbacks are handled.
     */
    private void saveSoldItems() {
        handler.startDelete(193, null, DemoSoldItemDbSchema.CONTENT_URI,
                DemoSoldItemDbSchema.Columns.DEMO_ID + "=?", new String[]{demo.getId()});
        for (int i = 0; i < adapter.getCount(); i++) {
            CpoItem cpoItem = adapter.getItem(i);
            handler.startInsert(191,
                    null,
                    DemoSoldItemDbSchema.CONTENT_URI,
                    cpoItem.getSoldItem().toContentValues());
        }

    }

    /**
     * Rejects an empty number or a quantity that is zero or not a number. Otherwise it looks up
     * the product's pricing rows whose effective range contains the demo start time, with the
     * company number compared without case. The answer arrives in processProducts.
     */
    private void addProduct() {
        String number = productNumber.getText().toString();
        int count = 0;
        try {
            count = Integer.valueOf(quantity.getText().toString());
        } catch (NumberFormatException e) {
            // do nothing, count already equal to 0
        }

        if (TextUtils.isEmpty(number)) {
            UIUtils.hideSoftKeyboard(this, productNumber);

            Toast.makeText(this, R.string.enter_item_number_error, Toast.LENGTH_LONG).show();
        } else if (count == 0) {
            UIUtils.hideSoftKeyboard(this, productNumber);

            Toast.makeText(this, R.string.enter_item_quantity_error, Toast.LENGTH_LONG).show();
        } else {
            // Token 170 is shared with the reload of saved items; the cookie tells processProducts
            // which case it is handling.
            handler.startQuery(170, COOKIE_ADD_PRODUCT, ProductDbSchema.FULL_PRODUCT_URI,
                    ProductDbSchema.Query.PROJECTION_FULL,
                    ProductDbSchema.Columns.PRODUCT_NUMBER.getName() + "=? AND " +
                            ProductPricingDbSchema.Columns.EFFECTIVE_START_DATE.getName() + "<=? AND " +
                            ProductPricingDbSchema.Columns.EFFECTIVE_END_DATE.getName() + ">=? AND " +
                            ProductDbSchema.Columns.COMPANY_NUMBER.getName() +
                            "=? COLLATE NOCASE",
                    new String[]{number, demo.getStartTime(), demo.getStartTime(), companyNumber}, null);
        }

    }

    private void saveAndQuit() {
        // Leaving is allowed only while the free items do not cost more points than the paid items
        // earn.
        if (calculateAllowedBonusPoints() >= 0) {
            Intent intent = new Intent();
            intent.putExtra(KEY_AMOUNT_RESULT, cpoValue);
            intent.putExtra("demo", demo);
            setResult(RESULT_OK, intent);

            // Saving is only queued here; the activity finishes without waiting for it.
            saveSoldItems();

            finish();
        } else {
            UIUtils.hideSoftKeyboard(this, productNumber);

            Toast.makeText(this, R.string.not_enough_points_error, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.done:
                saveAndQuit();
                break;
            case R.id.addButton:
                addProduct();
                break;
            case R.id.productNumber:
                // The chosen product number comes back through onActivityResult; the user still
                // has to press add.
                Intent liveSearchIntent = new Intent(this, LiveSearchRecordActivity.class);
                liveSearchIntent.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_PRODUCT);
                liveSearchIntent.putExtra("demoStartTime", demo.getStartTime());
                startActivityForResult(liveSearchIntent, GET_PRODUCT_ID);
                break;
            default:
                break;
        }
    }

    /**
     * Product per id, rebuilt on each get-products result so that several pricing rows for one id
     * merge into one entry.
     */
    private HashMap<String, Product> products = new HashMap<String, Product>();

    /**
     * calculate bonus points still available for free items
     *
     * @return allowed bonus points
     */
    private int calculateAllowedBonusPoints() {
        // Paid items add 30% of cpo × quantity and free items add pointValue × quantity. The
        // running sum is cast to int after each item, so fractions are dropped per item. Example:
        // paid cpo 5, qty 1 gives (int)1.5 = 1; then free pointValue -3, qty 1 leaves -2, so a
        // negative balance.
        int retVal = 0;
        int bonusPointsAllowed;
        for (int i = 0; i < adapter.getCount(); i++) {
            CpoItem cpoItem = adapter.getItem(i);
            if (cpoItem.getSoldItem().getBonus()) {
                bonusPointsAllowed = cpoItem.getProduct().getPointValue();
                retVal = retVal + bonusPointsAllowed * cpoItem.getSoldItem().getQuantity();
            } else {
                retVal = (int) (retVal + cpoItem.getProduct().getCpo() * cpoItem.getSoldItem().getQuantity() * 0.30f);
            }
        }
        return retVal;
    }

    /**
     * calculate cpos of products
     *
     * @return cpo
     */
    private int calculateCpo() {
        // Free items count their point value and paid items their cpo, each times quantity.
        // Example: paid cpo 100 × 2 plus free pointValue -50 × 1 gives 150. The result is also
        // kept in cpoValue for saveAndQuit.
        cpoValue = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            CpoItem cpoItem = adapter.getItem(i);
            if (cpoItem.getSoldItem().getBonus()) {
                cpoValue = cpoValue + cpoItem.getProduct().getPointValue() * cpoItem.getSoldItem().getQuantity();
            } else {
                cpoValue = cpoValue + cpoItem.getProduct().getCpo() * cpoItem.getSoldItem().getQuantity();
            }
        }
        return cpoValue;
    }

    @Override
    protected void saveActivityIntent() {
    }

    @Override
    public void onDataSetChanged() {
        // Locale.US with %,d groups thousands, so 12345 shows as $12,345.
        cpo.setText(String.format(Locale.US, "$%,d", calculateCpo()));
    }

    /**
     * Routes each finished query by token: 110 demo row, 190 sold items, 170 products. Other
     * tokens are ignored.
     */
    class CpoAsyncQueryHandler extends AsyncQueryHandler {

        public CpoAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case 170:
                    processProducts(cookie, cursor);
                    break;
                case 110:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // The full row brings the start time that the product queries filter on.
                        demo = Demo.fromCursor(cursor);
                        handler.startQuery(190,
                                null,
                                DemoSoldItemDbSchema.CONTENT_URI,
                                DemoSoldItemDbSchema.Query.PROJECTION,
                                DemoSoldItemDbSchema.Columns.DEMO_ID + "=?",
                                new String[]{demo.getId()}, DemoSoldItemDbSchema.SORT_ORDER);
                    }
                    break;
                case 190:
                    if (cursor != null && cursor.getCount() > 0) {
                        processSoldItems(cursor);
                    }
                    break;
                default:
                    break;
            }

            // Every cursor is closed once the token has been handled, so the processing methods
            // must not keep a cursor.
            if (cursor != null) {
                cursor.close();
            }

            super.onQueryComplete(token, cookie, cursor);
        }

    }

    /**
     * Merges a later pricing row into the first one. Cpo and price are copied only when positive,
     * so a zero does not wipe a known value. The point value is always copied, so the last row's
     * value wins.
     */
    private void appendDataToProduct(Product result, Product product) {
        if (product.getCpo() > 0) {
            result.setCpo(product.getCpo());
        }

        if (product.getPrice() > 0) {
            result.setPrice(product.getPrice());
        }

        result.setPointValue(product.getPointValue());
    }

    /**
     * Quantity goes back to 1 so the next add passes the zero-quantity check without typing.
     */
    private void resetForm() {
        productNumber.setText(null);
        free.setChecked(false);
        quantity.setText("1");
    }

    private void processProducts(Object cookie, Cursor cursor) {
        // The add-product branch turns the query rows into one new list item. The get-products
        // branch rebuilds the whole list from the saved items.
        if (COOKIE_ADD_PRODUCT.equals(cookie)) {
            if (cursor == null || cursor.getCount() <= 0) {
                UIUtils.hideSoftKeyboard(this, productNumber);

                Toast.makeText(this, R.string.no_such_item_error, Toast.LENGTH_LONG).show();
            } else {
                cursor.moveToFirst();
                Product result = null;
                boolean freeChecked = free.isChecked();
                // The first row becomes the product and later rows merge into it.
                do {
                    Product product = Product.fromCursor(cursor);
                    if (result == null) {
                        result = product;
                        // this is fully-featured product
                        if (freeChecked && result.getPointValue() < 0) {
                            // For a free item whose first row has a negative point value, the loop
                            // stops here so later rows cannot replace that cost.
                            break;
                        }
                    } else {
                        appendDataToProduct(result, product);
                    }
                } while (cursor.moveToNext());

                CpoItem cpoItem = new CpoItem();
                cpoItem.setProduct(result);

                // The quantity is read again when the reply arrives, so any edit made while the
                // query ran is the one used.
                int quantityValue = 0;
                try {
                    quantityValue = Integer.valueOf(quantity.getText().toString());
                } catch (NumberFormatException e) {
                    // do nothing, quantityValue already equal to 0
                }


                // The right side is the point cost of this free item. Example: balance 40,
                // pointValue -25, quantity 2 gives 40 < 50, so the add is rejected.
                if (freeChecked && calculateAllowedBonusPoints() < -result.getPointValue() * quantityValue) {
                    UIUtils.hideSoftKeyboard(this, productNumber);

                    Toast.makeText(this, R.string.not_enough_points_error, Toast.LENGTH_LONG).show();
                } else {
                    DemoSoldItem soldItem = new DemoSoldItem();
                    // A fresh id per added line. Nothing is written until done rewrites all of the
                    // demo's rows.
                    soldItem.setRandomUuid();
                    soldItem.setDemoId(demo.getId());
                    soldItem.setProductId(result.getId());
                    soldItem.setQuantity(quantityValue);
                    soldItem.setBonus(freeChecked);

                    cpoItem.setSoldItem(soldItem);
                    adapter.add(cpoItem);
                    resetForm();
                }
            }

        } else if (COOKIE_GET_PRODUCTS.equals(cookie)) {
            // Cleared even when no products match, which leaves an empty list.
            adapter.clear();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                products.clear();
                do {
                    Product product = Product.fromCursor(cursor);
                    if (products.containsKey(product.getId())) {
                        Product result = products.get(product.getId());
                        appendDataToProduct(result, product);
                    } else {
                        products.put(product.getId(), product);
                    }
                } while (cursor.moveToNext());

                // A saved item whose product is not among the results is left out of the list, and
                // so it is also left out when done saves the items again.
                for (DemoSoldItem soldItem : soldItemsOld) {
                    if (products.containsKey(soldItem.getProductId())) {
                        CpoItem item = new CpoItem();
                        item.setProduct(products.get(soldItem.getProductId()));
                        item.setSoldItem(soldItem);

                        adapter.add(item);
                    }
                }
            }
        }

    }

    /**
     * Builds one "?" per sold item for the IN list. The params array holds the product ids in
     * cursor order, then the start time twice, then the company number. Example: two items give IN
     * (?,?) and five params.
     */
    private void processSoldItems(Cursor cursor) {
        soldItemsOld.clear();
        cursor.moveToFirst();

        String[] inPlaceholders = new String[cursor.getCount()];
        boolean[] isBonus = new boolean[cursor.getCount()];
        String[] whereParams = new String[inPlaceholders.length + 3]; // + 3 for start date, end date and company number
        do {
            DemoSoldItem soldItem = DemoSoldItem.fromCursor(cursor);
            soldItemsOld.add(soldItem);
            isBonus[cursor.getPosition()] = soldItem.getBonus();
            inPlaceholders[cursor.getPosition()] = "?";
            whereParams[cursor.getPosition()] = soldItem.getProductId();
        } while (cursor.moveToNext());

        whereParams[whereParams.length - 3] = demo.getStartTime();
        whereParams[whereParams.length - 2] = demo.getStartTime();
        whereParams[whereParams.length - 1] = companyNumber;

        // Here the company number is compared without the NOCASE collation that addProduct uses.
        handler.startQuery(170, COOKIE_GET_PRODUCTS, ProductDbSchema.FULL_PRODUCT_URI, ProductDbSchema.Query.PROJECTION_FULL,
                Table.PRODUCT.getName() + "." + ProductDbSchema.Columns.ID.getName() + " IN (" + TextUtils.join(",", inPlaceholders) + ") AND " +
                        ProductPricingDbSchema.Columns.EFFECTIVE_START_DATE.getName() + "<=? AND " +
                        ProductPricingDbSchema.Columns.EFFECTIVE_END_DATE.getName() + ">=? AND " +
                        ProductDbSchema.Columns.COMPANY_NUMBER.getName() +
                        "=? ", whereParams, null);
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the screen loses focus.
        UIUtils.hideSoftKeyboard(this, productNumber);

        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the live search result is handled. It fills the number field and adds nothing by
        // itself.
        switch (requestCode) {
            case GET_PRODUCT_ID: {
                if (resultCode == RESULT_OK && intent != null) {
                    productNumber.setText(intent.getStringExtra("ProductNumber"));
                }
                break;
            }
        }
    }

}
