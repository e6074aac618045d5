/*
 * Shows the push help screen from the activity_push_help layout; setting it up also stores 1 under
 * push_help_guide in the default shared preferences, and the back icon leaves through
 * onBackPressed.
 */
package com.privaria;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.ed.happlyhome.R;

public class PushHelpActivity extends BaseActivity implements View.OnClickListener
{
  private ImageView mBack;

  private void initView()
  {
    mBack = (ImageView) findViewById(R.id.push_help_back);
    mBack.setOnClickListener(this);
    // commit() writes synchronously, so the flag is stored before initView returns.
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    editor.putInt("push_help_guide", 1);
    editor.commit();
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId()) {
      case R.id.push_help_back:
        onBackPressed();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_push_help);
    initView();
  }
}
