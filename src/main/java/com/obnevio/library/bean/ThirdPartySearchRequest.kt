/*
 * Builds the Gson body of a third-party material search through the nested Builder, whose fluent
 * setters edit its keyword list, sort map and filter map in place. build() passes these same
 * collections, not copies, to the private constructor. Call order matters: sortType replaces any
 * earlier sort, and selectFilter with a null or empty list wipes every filter, including those set
 * by orientation, graphicalStyle, colorType and assetFormat.
 */
package com.obnevio.library.bean

import com.obnevio.library.SelectFilter
import com.google.gson.annotations.SerializedName as JsonKey

data class ThirdPartySearchRequest(
    @JsonKey("materialType")
    val materialType: ThirdPartyMaterialType,
    @JsonKey("keywords")
    val keywords: List<String>,
    @JsonKey("sorts")
    val sorts: Map<String, String>,
    @JsonKey("filters")
    val filters: Map<String, String>,
    @JsonKey("page")
    val page: Int,
    @JsonKey("nums")
    val nums: Int,
) {
    private constructor(builder: Builder) : this(
        materialType = builder.materialType,
        keywords = builder.keywords,
        sorts = builder.sorts,
        filters = builder.filters,
        page = builder.page,
        nums = builder.nums
    )

    companion object {
        private const val ICON_SEARCH_NAME = "图标"
    }

    class Builder {
        /**
         * This value is used when materialType() is never called, and page and nums likewise stay
         * 0 unless they are set.
         */
        var materialType: ThirdPartyMaterialType = ThirdPartyMaterialType.IMAGE_TYPE_6
            private set
        val keywords: MutableList<String> = ArrayList()
        val sorts = HashMap<String, String>()
        val filters = HashMap<String, String>()
        var page: Int = 0
            private set
        var nums: Int = 0
            private set

        fun materialType(type: ThirdPartyMaterialType) = apply {
            materialType = type
        }

        fun keywords(keyword: String?) = apply {
            // Null or blank keywords are dropped, and duplicates are not checked, so adding the
            // same word twice sends it twice.
            if (keyword.isNullOrBlank()) return@apply
            keywords.add(keyword)
        }

        fun pageIndex(page: Int) = apply {
            this.page = page
        }

        fun pageNum(num: Int) = apply {
            this.nums = num
        }

        fun keywordsIcon(selectIcon: Boolean?) = apply {
            // true appends the icon keyword on each call, so two calls add it twice, while false
            // or null removes only one occurrence.
            if (selectIcon == true) keywords.add(ICON_SEARCH_NAME)
            else if (keywords.contains(ICON_SEARCH_NAME)) keywords.remove(ICON_SEARCH_NAME)
        }

        fun sortType(sortType: SortType?) = apply {
            if (sortType == null) return@apply
            // Clearing first keeps at most one sort entry, always ascending, and a null argument
            // keeps the current sort.
            sorts.clear()
            sorts[sortType.name] = SortBy.ASC.order
        }

        fun selectFilter(list: List<SelectFilter>?) = apply {
            if (list.isNullOrEmpty()) {
                filters.clear()
                return@apply
            }
            list.forEach { filter ->
                val code = filter.code ?: ""
                val optionValue = filter.optionValue ?: ""
                // Entries with an empty code, or whose option is NO_FILTER in any letter case, are
                // skipped and leave the map unchanged.
                if (code.isNotEmpty() && !"NO_FILTER".equals(optionValue, ignoreCase = true)) {
                    // An empty option only resets a code already present: with {A=x}, a filter (A,
                    // null) gives {A=}, while (B, null) adds nothing.
                    if (optionValue.isEmpty() && filters.containsKey(code)) {
                        filters[code] = optionValue
                    } else if (optionValue.isNotEmpty()) {
                        filters[code] = optionValue
                    }
                }
            }
        }

        /**
         * null changes nothing, NO_FILTER removes the key, and any other value stores its enum
         * name; the next three setters follow the same rule under their own keys.
         */
        fun orientation(orientation: Orientation?) = apply {
            when (orientation) {
                null -> {}
                Orientation.NO_FILTER -> filters.remove("ORIENTATION")
                else -> filters["ORIENTATION"] = orientation.name
            }
        }

        fun graphicalStyle(graphicalStyle: GraphicalStyle?) = apply {
            when (graphicalStyle) {
                null -> {}
                GraphicalStyle.NO_FILTER -> filters.remove("GRAPHICAL_STYLE")
                else -> filters["GRAPHICAL_STYLE"] = graphicalStyle.name
            }
        }

        fun colorType(colorType: ColorType?) = apply {
            when (colorType) {
                null -> {}
                ColorType.NO_FILTER -> filters.remove("COLOR_TYPE")
                else -> filters["COLOR_TYPE"] = colorType.name
            }
        }

        /**
         * These fixed keys share the map with selectFilter codes, so for an equal key the last
         * call wins.
         */
        fun assetFormat(assetFormat: AssetFormat?) = apply {
            when (assetFormat) {
                null -> {}
                AssetFormat.NO_FILTER -> filters.remove("ASSET_FORMAT")
                else -> filters["ASSET_FORMAT"] = assetFormat.name
            }
        }

        fun build() = ThirdPartySearchRequest(this)
    }
}
