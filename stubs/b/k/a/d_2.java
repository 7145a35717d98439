package b.k.a;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Fragment library class the cells extend (shrunk name b.k.a.d_2); it runs on
 * the framework's android.app.Fragment. Cells build their view in either onCreateView or a(...),
 * so onCreateView hands over to a(...). S() runs on resume and R() on pause.
 *
 * Subclasses write package-qualified names such as c.c.a.c_2, k.a.a_2 and R.id, so this class
 * declares no field or nested type named b, c, d, k or R.
 */
public class d_2 extends Fragment {

  public Activity e() {
    return getActivity();
  }

  public Bundle j() {
    return getArguments();
  }

  public Resources w() {
    return getResources();
  }

  public FragmentManager q() {
    return getFragmentManager();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    return a(inflater, container, state);
  }

  public View a(LayoutInflater inflater, ViewGroup container, Bundle state) {
    return null;
  }

  @Override
  public void onResume() {
    super.onResume();
    S();
  }

  @Override
  public void onPause() {
    super.onPause();
    R();
  }

  public void S() {
  }

  public void R() {
  }
}
