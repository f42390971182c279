/*
 * Shows import candidates as rows with name, rep number, address, contract date and first phone
 * number. A radio button marks the single selected row. selectedPos, which is -1 for none, is read
 * by getView and changed only through setSelectedPos. That setter does not notify the list, so the
 * radio buttons move only when rows are rebound.
 */
package com.velmelix.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.ImportRepEntity;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.Profile;
import com.velmelix.formatter.PhoneFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ImportRepAdapter extends BaseAdapter {

    /* Fields***********************************************************************************************************/
    private ArrayList<ImportRepEntity> repsArray;
    private LayoutInflater inflater;
    /**
     * No position matches -1, so every radio button is unchecked until setSelectedPos is called.
     */
    private int selectedPos=-1;
    /**
     * One Calendar shared by all rows and reset for each row in getView.
     */
    private Calendar calendar=Calendar.getInstance();
    /**
     * Contract dates are shown as month/day/four-digit year in the device's default time zone.
     */
    private SimpleDateFormat inFormatter = new SimpleDateFormat("MM/dd/yyyy",Locale.US);
    private PhoneFormatter phoneFormatter=new PhoneFormatter();

    public static class ViewHolder {
        TextView txtRepName;
        TextView txtRepNumber;
        TextView txtContractDate;
        TextView txtPhoneNumber;
        TextView txtAddress;
        RadioButton rdbImportRep;

    }

    /* Constructor******************************************************************************************************/
    public ImportRepAdapter(Activity activity,ArrayList<ImportRepEntity> array){
        // The caller's list is kept by reference; a null list makes getCount throw.
        this.repsArray=array;
        inflater=LayoutInflater.from(activity);
    }

    /* List population info*********************************************************************************************/
    @Override
    public int getCount() {
        return repsArray.size();
    }

    @Override
    public Profile getItem(int position) {
        // Returns an ImportRepEntity through the Profile return type, which compiles only because
        // ImportRepEntity is a Profile.
        return repsArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /* View getter******************************************************************************************************/
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if(view==null){
            view=inflater.inflate(R.layout.listitem_import_reps,parent,false);

            holder=new ViewHolder();
            holder.txtRepName    = (TextView) view.findViewById(R.id.txtRepname);
            holder.txtRepNumber    = (TextView) view.findViewById(R.id.txtRepNumber);
            holder.txtContractDate    = (TextView) view.findViewById(R.id.txtContractDate);
            holder.txtPhoneNumber    = (TextView) view.findViewById(R.id.txtRepPhoneNumber);
            holder.txtAddress    = (TextView) view.findViewById(R.id.txtAddress);
            holder.rdbImportRep    = (RadioButton) view.findViewById(R.id.rdbRepImport);


            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }


        ImportRepEntity item= repsArray.get(position);
        holder.txtRepName.setText(item.getFullName());
        holder.txtRepNumber.setText(item.getRepNumber());
        // Builds street, city, province and zip, skipping empty parts. For example, street 1 Main
        // St, city Springfield, no province and zip 12345 give 1 Main St, Springfield, 12345. A
        // trailing separator stays when the later parts are empty.
        StringBuffer sbAddress=new StringBuffer();
        if(!TextUtils.isEmpty(item.getStreetAddress())){
            sbAddress.append(item.getStreetAddress());
            sbAddress.append(", ");
        }

        if(!TextUtils.isEmpty(item.getCity())){
            sbAddress.append(item.getCity());
            sbAddress.append(", ");
        }

        if(!TextUtils.isEmpty(item.getProvince())){
            sbAddress.append(item.getProvince());
            sbAddress.append(" ");
        }

        if(!TextUtils.isEmpty(item.getZipCode())){
            sbAddress.append(item.getZipCode());
        }

        holder.txtAddress.setText(sbAddress.toString());

        // The contract date is a decimal millisecond string; a non-numeric value throws
        // NumberFormatException in Long.valueOf.
        if(item.getContractDate()!=null){
            calendar.setTimeInMillis(Long.valueOf(item.getContractDate()));
            holder.txtContractDate.setText(inFormatter.format(calendar.getTimeInMillis()));

        }else{
            holder.txtContractDate.setText("");
        }

        // Only the first phone in the list is shown, passed through PhoneFormatter.
        if(item.getPhones()!=null && item.getPhones().size()>0){
            holder.txtPhoneNumber.setText(phoneFormatter.format(item.getPhones().get(0).getPhoneNumber()));

        }else{
            holder.txtPhoneNumber.setText("");
        }

        // Both branches set the state because a recycled radio button keeps its old checked value.
        if(position==selectedPos){
            holder.rdbImportRep.setChecked(true);
        }else{
            holder.rdbImportRep.setChecked(false);
        }





        return view;
    }

    /* Public methods**************************************************************************************************************/
    public int getSelectedPos() {
        return selectedPos;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
    }
}
