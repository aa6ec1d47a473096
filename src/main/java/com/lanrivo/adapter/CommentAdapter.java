package com.lanrivo.adapter;

/**
 * The comment adapter type that ActivityComment declares (its cAdapter field); that screen binds
 * its rows through a QuickAdapter, so this type holds nothing.
 */
public class CommentAdapter {
}
