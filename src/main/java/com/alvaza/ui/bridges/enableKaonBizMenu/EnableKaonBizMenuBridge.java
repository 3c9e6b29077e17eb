/*
 * Shows or hides the floating menu view when the page asks: the "enable" boolean chooses VISIBLE
 * or GONE, and the change is applied on the UI thread. The view is looked up once and cached in
 * mShowMenu.
 */
package com.alvaza.ui.bridges.enableKaonBizMenu;

import android.view.View;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
import com.alvaza.ui.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EnableKaonBizMenuBridge extends Bridge {

    private View mShowMenu;
    private View mMenuLayout;

    public EnableKaonBizMenuBridge() {

    }

    @Override
    public boolean jsToNative(String functionName, final JSONObject jsonObject, BridgeCallback callback) {

        /* function 조건 부분   */
        if( getFunctionName().equals(functionName) ) {

            try {

                // A missing or non-boolean "enable" throws JSONException, which is printed; the
                // visibility stays as it was and true is still returned.
                final Boolean enableKaonMenu = jsonObject.getBoolean("enable");

                if(mShowMenu == null) {
                    mShowMenu = (View) getActivity().findViewById(R.id.floating_action_menu_drag);
                }

                // runOnUiThread applies the change on the main thread, where views must be
                // changed; if the lookup found no view, the runnable does nothing.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(mShowMenu != null){

                            mShowMenu.setVisibility(enableKaonMenu ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return true;
        }

        return false;
    }
}
