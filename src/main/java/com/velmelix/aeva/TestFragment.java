/*
 * Test screen that exercises shared UI pieces: the sliding menu toggle, an error dialog, an info
 * dialog and the error state of four CustomEditText fields. onCreateView inflates the layout and
 * routes every button click to onClick. onAttach and onDetach register the fragment with the host
 * BaseActivity, so each network operation the host reports shows a toast.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velmelix.dialog.DefaultInfoDialog;
import com.velmelix.dialog.ErrorDialog;
import com.velmelix.model.InfoDialogItem;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.view.CustomEditText;

import java.util.ArrayList;

public class TestFragment extends Fragment implements View.OnClickListener, NetworkOperationListenerInterface {

    private ViewGroup view;

    private CustomEditText editText1;
    private CustomEditText editText2;
    private CustomEditText editText3;
    private CustomEditText editText4;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's own layout parameters are not resolved
        // against the container.
        view = (ViewGroup) inflater.inflate(R.layout.fragment_test, null);

        view.findViewById(R.id.sliding_menu_btn).setOnClickListener(this);
        view.findViewById(R.id.filter_btn).setOnClickListener(this);
        view.findViewById(R.id.show_error_dialog_btn).setOnClickListener(this);
        view.findViewById(R.id.show_info_dialog_btn).setOnClickListener(this);
        view.findViewById(R.id.change_edit_text_state_btn).setOnClickListener(this);
        view.findViewById(R.id.login_btn).setOnClickListener(this);
        // filter_btn, login_btn and next_btn are wired too, but onClick has no case for them, so
        // their taps fall to the default branch.
        view.findViewById(R.id.next_btn).setOnClickListener(this);

        editText1 = (CustomEditText) view.findViewById(R.id.edit_text1);
        editText2 = (CustomEditText) view.findViewById(R.id.edit_text2);
        editText3 = (CustomEditText) view.findViewById(R.id.edit_text3);
        editText4 = (CustomEditText) view.findViewById(R.id.edit_text4);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sliding_menu_btn:
                ((BaseActivity)getActivity()).toggle();
                break;
            case R.id.show_error_dialog_btn:
                // The error text is HTML, so Html.fromHtml turns the b tags into bold spans before
                // the dialog receives it.
                ErrorDialog errorDialog = new ErrorDialog(getActivity(), Html.fromHtml("Error <b>description</b>. Error description. <b>ERROR!</b>"));
                break;
            case R.id.show_info_dialog_btn:
                // The info dialog gets a list of message items built from two string resources,
                // along with a question icon and a title.
                ArrayList<InfoDialogItem> messageText = new ArrayList<InfoDialogItem>();
                messageText.add(new InfoDialogItem(R.string.to_edit_your_conatact_info));
                messageText.add(new InfoDialogItem(R.string.you_will_see_changes));
                DefaultInfoDialog infoDialog = new DefaultInfoDialog(getActivity(), R.drawable.popup_question, getString(R.string.how_to_edit_dialog_title), messageText);
                break;
            case R.id.change_edit_text_state_btn:
                // All four fields follow editText1. If it is in error state, every field is reset;
                // otherwise every field is put into error state. Fields that differ from editText1
                // are therefore brought into line on the first tap.
                if (editText1.isErrorStatus()){
                    editText1.setDefaultStatus();
                    editText2.setDefaultStatus();
                    editText3.setDefaultStatus();
                    editText4.setDefaultStatus();
                }else {
                    editText1.setErrorStatus();
                    editText2.setErrorStatus();
                    editText3.setErrorStatus();
                    editText4.setErrorStatus();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((BaseActivity) activity).addNetworkOperationListener(this);
    }

    @Override
    public void onDetach() {
        ((BaseActivity) getActivity()).removeNetworkOperationListener(this);
        super.onDetach();
    }

    @Override
    public void onNetworkOperation(BaseOperation operation) {
        // Shows a long toast for every operation, whatever its tag or status.
        Toast.makeText(getActivity(), "@@@@", Toast.LENGTH_LONG).show();
    }
}
