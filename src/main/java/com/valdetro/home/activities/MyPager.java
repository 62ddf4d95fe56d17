package com.valdetro.home.activities;

/** The landing page's pager type: TetamnMainPage declares a field of it and uses nothing else. */
public class MyPager {
}
