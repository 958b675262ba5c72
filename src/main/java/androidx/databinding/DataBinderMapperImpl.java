package androidx.databinding;

/**
 * DataBindingUtil instantiates this class by name; the data binding compiler normally writes it.
 * The databinding-runtime AAR does not contain it. It joins the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.zalsarel.cyrador.DataBinderMapperImpl());
    }
}
