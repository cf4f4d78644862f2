// Stand-in for the update SDK's dialog button listener: told which button of the update dialog
// was pressed.
package com.umeng.update;

public interface UmengDialogButtonListener {

    void onClick(int status);
}
