package com.example.utils;

public interface DataChangeListener {
    void onDataChanged();
}
