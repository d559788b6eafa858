package com.TalnoVex.SmartCampus;

/**
 * Base interface that all View should implement.
 * @param <T> Presenters implementations of the View should inject different Presenters
 *           by implementing the method setPresenter()
 */
public interface BaseView<T> {
    /**
     * Injects the presenter this view talks to; T fixes its type.
     */
    void setPresenter(T presenter);
}
