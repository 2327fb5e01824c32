package androidx.databinding;

/**
 * The mapper that DataBindingUtil creates at start, as the data binding compiler generates it for the
 * app: it merges the app's mapper (which lists the library and feature-module mappers it needs).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.obnevio.DataBinderMapperImpl());
    }
}
