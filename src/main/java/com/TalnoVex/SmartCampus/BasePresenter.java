package com.TalnoVex.SmartCampus;

/**
 * Base interface that all Presenter should implement.
 * */
public interface BasePresenter {
    /**
     * Single entry point each presenter implements; callers decide when it runs.
     */
    void start();
}
