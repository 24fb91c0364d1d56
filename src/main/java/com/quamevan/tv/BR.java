/*
 * Integer ids for the data-binding variables named in this module's layouts, used with setVariable
 * and notifyPropertyChanged. The names are numbered consecutively in alphabetical order from 1.
 * Each id stands only for its name, so code should refer to these constants rather than to their
 * numeric values.
 */
package com.quamevan.tv;

public class BR {
  /**
   * In data binding, id 0 means every property. Passing it to notifyPropertyChanged refreshes all
   * bindings of an observable at once.
   */
  public static final int _all = 0;

  public static final int categoryFg = 1;

  public static final int channel = 2;

  public static final int choCategoryFragment = 3;

  public static final int choChannelFragment = 4;

  public static final int controller = 5;

  public static final int episode = 6;

  public static final int episodeFragment = 7;

  public static final int filterCategoryListItem = 8;

  public static final int filterRecommendInfoListItem = 9;

  public static final int filterRegionListItem = 10;

  public static final int filterResultInfoListItem = 11;

  public static final int filterScoreListItem = 12;

  public static final int filterYearListItem = 13;

  public static final int filteredList = 14;

  public static final int filteredListLayoutManager = 15;

  /**
   * fm and fragmentManager are separate variables with ids 16 and 17, so a value set on one is not
   * seen by layouts bound to the other.
   */
  public static final int fm = 16;

  public static final int fragmentManager = 17;

  public static final int homeButtonListItem = 18;

  public static final int homeChannel = 19;

  public static final int homeLatestPlayButtonListItem = 20;

  public static final int homeLatestRecommend = 21;

  public static final int homeNav = 22;

  public static final int homeRecommendItem = 23;

  public static final int info = 24;

  public static final int infoEpisodeFragment = 25;

  public static final int infoFragment = 26;

  public static final int item = 27;

  public static final int keyBoardLetterListItem = 28;

  public static final int keyBoardNumberListItem = 29;

  public static final int keyDeleteItem = 30;

  public static final int leftCategoryFragment = 31;

  public static final int leftChannelFragment = 32;

  public static final int listAdapter = 33;

  public static final int listFragment = 34;

  public static final int listFragmentManager = 35;

  public static final int listItem = 36;

  public static final int liveCategoryListItem = 37;

  public static final int liveChannelListItem = 38;

  public static final int menuFragment = 39;

  public static final int menuSpinnerListFragment = 40;

  public static final int myFavroiteButtonListItem = 41;

  public static final int operator = 42;

  public static final int playHistoryButtonListItem = 43;

  public static final int rankingCategoryFragment = 44;

  public static final int rankingCategoryListItem = 45;

  /**
   * rankingListFragemnt and rankingListFragment are two distinct names with their own ids, 46 and
   * 47. A layout bound to one does not receive values set on the other.
   */
  public static final int rankingListFragemnt = 46;

  public static final int rankingListFragment = 47;

  public static final int rankingListItem = 48;

  public static final int rankingNoDataItem = 49;

  public static final int recommend = 50;

  public static final int recommendListFragment = 51;

  public static final int relatedEvent = 52;

  public static final int relatedFragment = 53;

  public static final int relatedItem = 54;

  public static final int sdcardButtonListItem = 55;

  public static final int searchAndFilterBtsListItem = 56;

  public static final int searchHislistItem = 57;

  public static final int searchHotlistItem = 58;

  public static final int searchResListItem = 59;

  public static final int searchResultInfoItem = 60;

  public static final int selectedMovie = 61;

  public static final int sourceListFragment = 62;

  public static final int title = 63;

  public static final int tvAdapter = 64;

  public static final int tvBanner = 65;

  public static final int tvIndicator = 66;

  public static final int tvLayoutManager = 67;

  public static final int tvMenu = 68;

  public static final int tvMenuCheckBox = 69;

  public static final int tvMenuFg = 70;

  public static final int tvMenuSpinner = 71;

  public static final int tvMenuSpinnerItem = 72;

  public static final int tvPlayer = 73;

  public static final int tvPlayerListener = 74;

  /**
   * visibility is the last entry, so the ids run without gaps from 0 to 75.
   */
  public static final int visibility = 75;
}
