/*
 * Assembles the library's beans in dependency order: a STAN generator, a message manager, a
 * messages object, a tasks implementation and the entry point. Each is chosen by class name or
 * connector setting and configured through its own setters. stanGenerator and messageManager load
 * classes named in required settings. messages and tasks switch on "connector", while Everest gets
 * its own constructor and an explicit initialisation.
 */
package com.dalbetra.iso8583.example;

import com.dalbetra.iso8583.ISO8583EverestMessages;
import com.dalbetra.iso8583.ISO8583EverestTask;
import com.dalbetra.iso8583.ISO8583GenericMessages;
import com.dalbetra.iso8583.ISO8583GenericTasks;
import com.dalbetra.iso8583.ISO8583NSBITasks;
import com.dalbetra.iso8583.ISO8583ProgressiveTasks;
import com.dalbetra.iso8583.entrypoint.DalbeTraISOEntryPoint;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.IISO8583Messages;
import com.dalbetra.iso8583.interfaces.IISO8583Tasks;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.manager.impl.ISO8583NabilMessageManagerSuper;
import com.dalbetra.iso8583.repositories.SequenceDataRepository;

import java.lang.reflect.Constructor;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * The host's bean definitions: entry point -> tasks -> messages -> bank message manager -> STAN
 * generator, each built with the classes' own setters from the settings.
 */
@Configuration
public class ExampleWiring {

    private final Environment env;

    public ExampleWiring(Environment env) {
        this.env = env;
    }

    @Bean
    public ISTANGenerator stanGenerator(ObjectProvider<SequenceDataRepository> repository) throws Exception {
        // getRequiredProperty throws IllegalStateException when stan.generator is unset. The first
        // public one-argument constructor found gets the repository; if there is none, the public
        // no-argument constructor is used.
        Class<?> type = Class.forName(env.getRequiredProperty("stan.generator"));
        for (Constructor<?> constructor : type.getConstructors()) {
            if (constructor.getParameterCount() == 1) {
                // The ObjectProvider defers the repository lookup until here. Contexts without
                // ExampleDatabase can therefore still start with a generator that has no
                // one-argument constructor, but getObject throws if one does.
                return (ISTANGenerator) constructor.newInstance(repository.getObject());
            }
        }
        return (ISTANGenerator) type.getDeclaredConstructor().newInstance();
    }

    @Bean
    public ISO8583NabilMessageManagerSuper nabilMessageManagerSuper() {
        // The narration field defaults to "125" and concatenation to false.
        return new ISO8583NabilMessageManagerSuper(env.getProperty("nabil.narration.field", "125"),
                env.getProperty("nabil.narration.concat", Boolean.class, false));
    }

    @Bean
    public IISO8583MessageManager messageManager(AutowireCapableBeanFactory factory) throws Exception {
        // createBean instantiates and autowires the named class, so its dependencies come from
        // this context.
        return (IISO8583MessageManager) factory.createBean(Class.forName(env.getRequiredProperty("manager")));
    }

    @Bean
    public IISO8583Messages messages(ISTANGenerator stanGenerator, IISO8583MessageManager messageManager) {
        // The Everest messages take the generator through their constructor and receive no message
        // manager. The messageManager bean is still created either way.
        if ("everest".equals(env.getProperty("connector"))) {
            ISO8583EverestMessages messages = new ISO8583EverestMessages(stanGenerator);
            messages.setXmlPathMessageInfo(env.getProperty("messages.xml"));
            messages.setBankid(env.getProperty("bank.id"));
            return messages;
        }
        ISO8583GenericMessages messages = new ISO8583GenericMessages();
        messages.setStanGenerator(stanGenerator);
        messages.setXmlPathMessageInfo(env.getProperty("messages.xml"));
        messages.setBankid(env.getProperty("bank.id"));
        messages.setIsoMessageManager(messageManager);
        return messages;
    }

    @Bean
    public IISO8583Tasks tasks(IISO8583Messages messages) {
        // Any connector value other than the three named ones, and an unset one, falls back to the
        // generic tasks.
        String connector = env.getProperty("connector", "generic");
        IISO8583Tasks tasks = "everest".equals(connector) ? new ISO8583EverestTask()
                : "nsbi".equals(connector) ? new ISO8583NSBITasks()
                : "progressive".equals(connector) ? new ISO8583ProgressiveTasks()
                : new ISO8583GenericTasks();
        // the task classes share their setter names, though not a type: each is given those it has
        BeanWrapper setters = new BeanWrapperImpl(tasks);
        // Map.of rejects null values, so every setting here without a default must be present.
        // Otherwise a NullPointerException is thrown before any setter is applied.
        Map<String, Object> settings = Map.of(
                "dalbetraISO8583propertiesfile", env.getProperty("iso.properties"),
                "iso8583Responsespropertiesfile", env.getProperty("responses.properties"),
                "applicationMessagespropertiesfile", env.getProperty("messages.properties"),
                "packagerFile", env.getProperty("packager"),
                "channelType", env.getProperty("channel.type"),
                "applicationName", env.getProperty("application.name"),
                "isoLogPath", env.getProperty("iso.log.path", ""),
                "iso8583AccountBalance", env.getProperty("account.balance.layout"),
                "iso8583Messages", messages,
                "isChanelMultiplexed", env.getProperty("multiplexed", Boolean.class, false));
        settings.forEach((name, value) -> {
            // Names the chosen class has no setter for are skipped. BeanWrapper converts each
            // value to the setter's parameter type.
            if (setters.isWritableProperty(name)) {
                setters.setPropertyValue(name, value);
            }
        });
        if (tasks instanceof ISO8583EverestTask) {
            // the Everest task has no @PostConstruct: the host initialises it
            tasks.initialiseImproved();
        }
        return tasks;
    }

    @Bean
    public DalbeTraISOEntryPoint entryPoint(IISO8583Tasks tasks) {
        DalbeTraISOEntryPoint entryPoint = new DalbeTraISOEntryPoint();
        // The entry point delegates to whichever tasks bean was built above.
        entryPoint.setIiso8583Tasks(tasks);
        return entryPoint;
    }
}
