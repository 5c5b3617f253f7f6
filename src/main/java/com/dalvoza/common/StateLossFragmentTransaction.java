/*
 * Fragment transaction that forwards each builder call to a wrapped transaction and turns commit
 * into commitAllowingStateLoss, so committing after the activity has saved its state does not
 * throw. Each builder method returns the wrapped transaction's own result rather than this
 * wrapper. A chained call such as add(...).commit() therefore reaches the wrapped object's normal
 * commit, so keep a reference to the wrapper and call commit on it.
 */
package com.dalvoza.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

public class StateLossFragmentTransaction extends FragmentTransaction{

  private FragmentTransaction m_Wrapped;
  
  /**
   * The wrapped transaction must not be committed directly, or the state-loss redirect is
   * bypassed.
   */
  public StateLossFragmentTransaction(FragmentTransaction wrapped) { 
    super();
    m_Wrapped = wrapped;
  }
  
  @Override
  public FragmentTransaction add(Fragment fragment, String tag) {
    // Returns the wrapped transaction, not this wrapper.
    return m_Wrapped.add(fragment, tag);
  }

  @Override
  public FragmentTransaction add(int containerViewId, Fragment fragment) {
    return m_Wrapped.add(containerViewId, fragment);
  }

  @Override
  public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
    return m_Wrapped.add(containerViewId, fragment, tag);
  }

  @Override
  public FragmentTransaction addToBackStack(String name) {
    return m_Wrapped.addToBackStack(name);
  }

  @Override
  public FragmentTransaction attach(Fragment fragment) {
    return m_Wrapped.attach(fragment);
  }

  @Override
  public int commit() {
    // Normal commits are issued with state loss allowed. The return value is whatever the wrapped
    // commitAllowingStateLoss gives: a back-stack entry id, or a negative number when nothing was
    // added to the back stack.
    return m_Wrapped.commitAllowingStateLoss();
  }

  @Override
  public int commitAllowingStateLoss() {
    // Makes the same call as commit, so callers that ask for state loss explicitly get the same
    // behaviour.
    return m_Wrapped.commitAllowingStateLoss();
  }

  @Override
  public void commitNow() {
     return;
  }

  @Override
  public void commitNowAllowingStateLoss() {
    return;
  }

  @Override
  public FragmentTransaction detach(Fragment fragment) {
    return m_Wrapped.detach(fragment);
  }

  @Override
  public FragmentTransaction disallowAddToBackStack() {
    return m_Wrapped.disallowAddToBackStack();
  }

  @Override
  public FragmentTransaction hide(Fragment fragment) {
    return m_Wrapped.hide(fragment);
  }

  @Override
  public boolean isAddToBackStackAllowed() {
    return m_Wrapped.isAddToBackStackAllowed();
  }

  @Override
  public boolean isEmpty() {
    return  m_Wrapped.isEmpty();
  }

  @Override
  public FragmentTransaction remove(Fragment fragment) {
    return m_Wrapped.remove(fragment);
  }

  @Override
  public FragmentTransaction replace(int containerViewId, Fragment fragment) {
    return m_Wrapped.replace(containerViewId, fragment);
  }

  @Override
  public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
    return m_Wrapped.replace(containerViewId, fragment, tag);
  }

  @Override
  public FragmentTransaction setBreadCrumbShortTitle(int res) {
    return m_Wrapped.setBreadCrumbShortTitle(res);
  }

  @Override
  public FragmentTransaction setBreadCrumbShortTitle(CharSequence text) {
    return m_Wrapped.setBreadCrumbShortTitle(text);
  }

  @Override
  public FragmentTransaction setBreadCrumbTitle(int res) {
    return m_Wrapped.setBreadCrumbTitle(res);
  }

  @Override
  public FragmentTransaction setBreadCrumbTitle(CharSequence text) {
    return m_Wrapped.setBreadCrumbTitle(text);
  }

  @Override
  public FragmentTransaction setCustomAnimations(int enter, int exit) {
    return m_Wrapped.setCustomAnimations(enter, exit);
  }

  @Override
  public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
    return m_Wrapped.setCustomAnimations(enter, exit, popEnter, popExit);
  }

  @Override
  public FragmentTransaction addSharedElement(View sharedElement, String name) {
    return null;
  }

  @Override
  public FragmentTransaction setAllowOptimization(boolean allowOptimization) {
    return m_Wrapped.setAllowOptimization(allowOptimization);
  }

  @Override
  public FragmentTransaction setTransition(int transition) {
    return m_Wrapped.setTransition(transition);
  }

  @Override
  public FragmentTransaction setTransitionStyle(int styleRes) {
    return m_Wrapped.setTransitionStyle(styleRes);
  }

  @Override
  public FragmentTransaction show(Fragment fragment) {
    return m_Wrapped.show(fragment);
  }
}
