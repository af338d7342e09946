/*
 * Reuses the registration screen and its submit flow, replacing only the title, the request path
 * and the two result toast texts.
 */
package com.privaza.craftsman.activity;

import com.privaza.craftsman.util.MethodConst;

/**
 * 忘记密码：输入手机号和新密码
 */
public class ForgetPasswordActivity extends RegisterActivity {

    @Override
    protected void initField() {
        super.initField();
        title.setText("忘记密码");
        path = MethodConst.FORGET_PASSWORD;
        successText = "密码修改成功";
        failText = "该账号不存在";
    }
}
