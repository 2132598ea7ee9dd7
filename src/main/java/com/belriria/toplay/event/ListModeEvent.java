package com.belriria.toplay.event;

/**
 * EventBus message without content: the home fragment switched to its list mode. It is an
 * EmptyEventOne, so MainActivity's EmptyEventOne subscriber (list-mode title) receives it.
 */
public class ListModeEvent extends EmptyEventOne {
}
