/**
 * Holds shared integer tables as interface constants: five ascending thresholds, two tables of
 * four pairs, two colour values and four more pairs.
 */
public interface GameConstants {
  int[] levelThresholds = {6400, 12800, 19200, 25600, 32000};
  int[][] frameOffsets = {{144, 154}, {141, 161}, {126, 146}, {136, 156}};
  int[][] pointPairs = {{46, 44}, {74, 72}, {101, 102}, {133, 132}};
  int[] colorValues = {13891528, 13421823};
  int[] sizePair = {55, 55};
  int[] rangePair = {42, 122};
  int[] boundsPair = {62, 137};
  int[] anchorPair = {102, 167};
}
