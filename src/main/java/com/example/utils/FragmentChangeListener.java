package com.example.utils;

public interface FragmentChangeListener {
    void onFragmentChange(String tag);
}
