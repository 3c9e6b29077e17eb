package com.alvaza.ui.WhiteLabel;

import com.alvaza.core.WhiteLabel.WhiteLabel;
import com.alvaza.ui.R;

public class WhiteLabelResID {
    /**
     * 화이트레이블 적용이 가능한 대상 컴포넌트
     */
    public static int[] _wb_component_resId = {
            R.id.ll_background,
            R.id.fl_splash_bg,
            R.id.edit_id,
            R.id.edit_password,
            R.id.checkbox_id,
            R.id.signin,
            R.id.btn_signin,
            R.id.btnShowChangePassword,
            R.id.btnChangePassword,
            R.id.confirm_ok,
            R.id.setting_check_use_home
    };

    /**
     * With REG_COMPONENT_SET, only listed ids qualify, whatever NOT_WORK says. Otherwise every id
     * qualifies unless NOT_WORK is set.
     */
    public static boolean checkWhiteLabelSet(int _id) {
        if (WhiteLabel.REG_COMPONENT_SET) return containRegistResID(_id); // 등록된 컴포넌트만 적용
        else return (!WhiteLabel.NOT_WORK); // 미설정으로 전체 사용 하거나
    }

    /**
     * 선언된 화이트레이블 컴포넌트 id에 포함되는지 확인
     * @param _id 확인하고 싶은 id 값
     * @return 포함되어 있으면 true, 아니면 false
     */
    public static boolean containRegistResID(int _id) {
        // A null or empty list matches no id, so the scan returns false.
        if (null != _wb_component_resId && _wb_component_resId.length > 0) {
            for (int i = 0; i < _wb_component_resId.length; i++) {
                if (_id == _wb_component_resId[i])
                    return true;
            }
        }
        return false;
    }

}
