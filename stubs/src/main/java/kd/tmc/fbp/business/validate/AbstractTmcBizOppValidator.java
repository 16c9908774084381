package kd.tmc.fbp.business.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

/** Stand-in for the host platform:  an operation validator; the host's operation reads the errors it added. */
public abstract class AbstractTmcBizOppValidator {
    private final List<String> errorMessages = new ArrayList<>();

    /** The fields to load on the bills before validation. */
    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public abstract void validate(ExtendedDataEntity[] dataEntities);

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errorMessages.add(message);
    }

    public boolean isAddBillNoForContent() {
        return true;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }
}
