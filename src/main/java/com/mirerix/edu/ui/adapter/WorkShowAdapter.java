package com.mirerix.edu.ui.adapter;

/**
 * Named only by the unused _adapter fields of MyWorkListActivity and WorkShowListActivity, which
 * build their work_item rows by hand. Nothing creates one, so it has no members; TaskShowAdapter
 * is the working adapter for task rows.
 */
public class WorkShowAdapter {
}
