/*
 * Keeps one process-wide list of picture categories, named from tag translations fetched from the
 * server, with a built-in list used until those arrive. Creating the instance starts the fetch.
 * Its result is handled on the main thread: it fills the slug list and a translation map keyed by
 * slug and language code, and it empties the cached category list. getCategories then names each
 * slug from that map for the device language, falling back to English, and caches the result until
 * the next successful fetch.
 */
package com.mitadex.color.feature.category;

import android.content.Context;
import android.util.Log;

import com.mitadex.color.R;
import com.mitadex.color.model.Category;
import com.mitadex.color.model.TagList;
import com.mitadex.color.model.TagTrans;
import com.mitadex.color.network.ApiClient;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CategoryManager {

  private static final String TAG = "a";
  /**
   * Cached result of getCategories. Each successful fetch replaces it with a new empty list, so
   * the next call rebuilds it.
   */
  private List<Category> categories = new ArrayList<>();
  private List<TagTrans> tagTrans = new ArrayList<>();
  private List<String> slugs = new ArrayList<>();

  /**
   * Keys are slug, underscore, language code; for example, slug "cat" with translation key "fr"
   * gives "cat_fr".
   */
  private Map<String, String> translations = new HashMap<>();
  private Context context;
  private static CategoryManager instance = null;

  /**
   * Set from the default locale in loadTags. For example, "de" makes getCategories look up
   * "cat_de" before "cat_en".
   */
  private String language = "en";


  /**
   * Lazily creates the single instance with the application context. On later calls the context
   * passed in is ignored.
   */
  public static CategoryManager getInstance(Context context) {
    if (instance == null) {
      instance = new CategoryManager(context.getApplicationContext());
    }
    return instance;
  }

  private CategoryManager(Context context) {
    this.context = context;
    loadTags();
  }

  /**
   * Reads the device language first, then requests the tag list on the IO scheduler and handles
   * the reply on the main thread.
   */
  private void loadTags() {
    Locale locale = Locale.getDefault();
    Log.d(TAG, "init: local lang" + locale.getLanguage());
    language = locale.getLanguage();
    ApiClient.getService().getTags()
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Observer<TagList>() {
          @Override
          public void onSubscribe(io.reactivex.disposables.Disposable d) {

          }

          @Override
          public void onNext(TagList tagsResponse) {
            onTagsReceived(tagsResponse);
          }

          public void onTagsReceived(TagList response) {
            Log.d(TAG, "onNext: " + response);
            // A nonzero error code leaves all earlier data untouched, so the built-in or
            // previously fetched list stays in use.
            if (response.error == 0) {
              tagTrans = response.list;
              buildKeyMap();
            } else {
              Log.d(TAG, "fetch tags fail");
            }
          }

          @Override
          public void onError(Throwable e) {
            // A failed request is only logged and not retried. getCategories keeps using whatever
            // slugs exist, else the built-in list.
            Log.d(TAG, "onError: " + e.getMessage());
          }

          @Override
          public void onComplete() {

          }
        });
  }

  private void buildKeyMap() {
    Log.d(TAG, "generateKeyMap: start");
    // A null or empty tag list leaves the previous slugs, translations and cached categories as
    // they were.
    if (tagTrans !=null && tagTrans.size() > 0) {
      this.slugs.clear();
      this.translations.clear();
      // Emptying the cache makes the next getCategories call rebuild from the new slugs.
      this.categories = new ArrayList<>();
      for (TagTrans tagTrans : this.tagTrans) {
        slugs.add(tagTrans.slug);
        // Each translation entry of a tag becomes one map entry. A later tag with the same slug
        // overwrites those keys, while its slug is added to the list a second time.
        for (String key : tagTrans.trans.keySet()) {
          translations.put(tagTrans.slug+"_"+key,tagTrans.trans.get(key));
        }
      }
    }
    Log.d(TAG, "generateKeyMap: end");
  }

  /**
   * The list is cached once non-empty. If called before the tags arrive, the built-in list is
   * cached until they do; lists handed out earlier are kept as they are.
   */
  public List<Category> getCategories() {
    if (categories !=null && categories.size() > 0) {
      return categories;
    }
    // Builds one category per slug, in fetch order, named by the device-language entry or else the
    // English one. If neither key exists, the name is null.
    if (slugs !=null && slugs.size() > 0) {
      for (String slug : slugs) {
        String fullLangKey = slug+"_"+language;
        String fullEngKey = slug+"_en";
        String name;
        if (translations.containsKey(fullLangKey)) {
          name = translations.get(fullLangKey);
        } else {
          name = translations.get(fullEngKey);
        }
        categories.add(new Category(name, slug, ""));
      }
    } else {
      // Fallback of 16 fixed slugs named from string resources, used while no tags have been
      // received.
      categories.add(new Category(context.getString(R.string.latest), "latest", ""));
      categories.add(new Category(context.getString(R.string.hot), "hot", ""));
      categories.add(new Category(context.getString(R.string.new_year), "new_year", ""));
      categories.add(new Category(context.getString(R.string.animal), "animal", ""));
      categories.add(new Category(context.getString(R.string.mandala), "mandala", ""));
      categories.add(new Category(context.getString(R.string.flower), "flower", ""));
      categories.add(new Category(context.getString(R.string.girl), "girl", ""));
      categories.add(new Category(context.getString(R.string.culture), "culture", ""));
      categories.add(new Category(context.getString(R.string.bird), "bird", ""));
      categories.add(new Category(context.getString(R.string.horoscope), "horoscope", ""));
      categories.add(new Category(context.getString(R.string.horse), "horse", ""));
      categories.add(new Category(context.getString(R.string.rabbit), "rabbit", ""));
      categories.add(new Category(context.getString(R.string.deer), "deer", ""));
      categories.add(new Category(context.getString(R.string.ocean), "ocean", ""));
      categories.add(new Category(context.getString(R.string.cat), "cat", ""));
      categories.add(new Category(context.getString(R.string.thanksgiving), "thanksgiving", ""));
    }
    return categories;
  }


}
