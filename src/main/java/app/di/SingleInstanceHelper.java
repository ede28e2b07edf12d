/*
 * Wraps a Koin bean definition in a single-instance factory, indexes it in the given module under
 * its primary type, and returns the factory.
 */
package app.di;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.instance.SingleInstanceFactory;
import org.koin.core.module.Module;

public abstract class SingleInstanceHelper {

    public static SingleInstanceFactory createSingleInstance(BeanDefinition beanDefinition, Module module) {
        SingleInstanceFactory singleInstance = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(singleInstance);
        return singleInstance;
    }
}
