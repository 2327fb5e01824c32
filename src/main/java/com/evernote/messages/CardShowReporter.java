/*
 * One instance lives for a single sync: deltas go in through recordShown and come out flattened by
 * getPendingPromotionIds.
 */
package com.evernote.messages;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects card-show deltas for promotion status sync and defines a cap on the delta that gets reported to the service.
 */
final class CardShowReporter {
  private final Map<String, Map<String, Integer>> shownCounts = new LinkedHashMap<>();

  private CardShowReporter() {
  }

  static CardShowReporter create() {
    return new CardShowReporter();
  }

  /**
   * Subtracts in long so extreme ints cannot overflow. Local 250 against server 100 yields 100
   * after the cap, and local 30 against 40 yields 0.
   */
  static int computeShowDelta(int localCount, int serverCount) {
    if (localCount <= serverCount) {
      return 0;
    }
    long delta = (long) localCount - serverCount;
    return (int) Math.min(delta, 100L);
  }

  /**
   * Null ids and non-positive counts are dropped. For each card and key, with the card id used
   * when the key is null, the largest count seen is kept rather than a sum.
   */
  void recordShown(String cardId, String key, int count) {
    if (cardId == null || count <= 0) {
      return;
    }
    Map<String, Integer> keys = shownCounts.get(cardId);
    if (keys == null) {
      keys = new LinkedHashMap<>();
      shownCounts.put(cardId, keys);
    }
    String k = key != null ? key : cardId;
    Integer existing = keys.get(k);
    if (existing == null || count > existing) {
      keys.put(k, count);
    }
  }

  List<String> getPendingPromotionIds() {
    final List<String> ids = new ArrayList<>();
    for (String cardId : shownCounts.keySet()) {
      final Map<String, Integer> keys = shownCounts.get(cardId);
      int total = 0;
      if (keys != null) {
        long sum = 0;
        for (Integer c : keys.values()) {
          sum += c;
        }
        // Example: keys holding 40 and 80 sum to 120, which is capped to 100 copies of the card
        // id, added in insertion order.
        total = (int) Math.min(sum, 100L);
      }
      for (int i = 0; i < total; i++) {
        ids.add(cardId);
      }
    }
    return ids;
  }
}
